package unnamed;

import kotlinx.coroutines.flow.Flow;

/**
 * A flow type that adds no members.
 */
public interface ViewHostCallbacks extends Flow {
}
