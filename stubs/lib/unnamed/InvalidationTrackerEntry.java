package unnamed;

/** Stands in for androidx.arch.core.internal.SafeIterableMap.Entry (package-private; mPrevious, mNext). */
public class InvalidationTrackerEntry {
    public InvalidationTrackerEntry previous;
    public InvalidationTrackerEntry next;
}
