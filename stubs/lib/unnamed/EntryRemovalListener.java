package unnamed;

/** Stands in for androidx.arch.core.internal.SafeIterableMap.SupportRemove (its supportRemove is package-private). */
public abstract class EntryRemovalListener {
    public abstract void unlinkNode(InvalidationTrackerEntry entry);
}
