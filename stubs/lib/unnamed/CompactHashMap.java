package unnamed;

import java.util.Collection;

/** Stands in for kotlin.collections.builders.MapBuilder (internal): the members its key and entry views use. */
public abstract class CompactHashMap {
    public int size;
    public Object[] values;

    public abstract int indexOf(Object key);

    public abstract boolean containsKey(Object key);

    public abstract void removeAt(int index);

    public abstract boolean containsAllEntries(Collection entries);

    public abstract void clear();

    public abstract boolean isEmpty();

    public abstract void incrementModCount();
}
