package unnamed;

import java.util.Iterator;

/**
 * Stands in for kotlin.collections.builders.MapBuilder.EntriesItr (kind 0) and KeysItr (kind 1),
 * both internal.
 */
public final class MapIterator implements Iterator {
    public final CompactHashMap map;
    public final int kind;

    public MapIterator(CompactHashMap map, int kind) {
        this.map = map;
        this.kind = kind;
    }

    /**
     * Both methods throw here, while the library's iterators walk the map.
     */
    @Override
    public boolean hasNext() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object next() {
        throw new UnsupportedOperationException();
    }
}
