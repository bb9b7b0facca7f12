package unnamed;

import java.util.Set;

/** Stands in for Room's internal ObserverWrapper: notified with the invalidated table ids. */
public interface InvalidationTableObserver {
    void onInvalidated(Set tableIds);
}
