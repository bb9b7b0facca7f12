package unnamed;

/** Stands in for androidx.arch.core.internal.SafeIterableMap (its mStart is package-private). */
public class InvalidationTrackerRegistry {
    public InvalidationTrackerEntry head;
}
