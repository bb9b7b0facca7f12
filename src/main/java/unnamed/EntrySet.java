package unnamed;

import androidx.collection.SimpleArrayMap;
import java.util.AbstractSet;
import java.util.Iterator;

/**
 * A {@code Set} view over the entries of a {@code SimpleArrayMap}.
 */
public final class EntrySet extends AbstractSet 
{
    // The map that owns this entry set and provides access to its data.
    public final SimpleArrayMap map;
    /**
     * Constructs an EntrySet for the given map.
     * @param map The map instance this set will represent.
     */
    public EntrySet(SimpleArrayMap map) 
    {
        this.map = map;
    }
    /**
     * Returns an iterator over the entries of the map.
     */
    @Override
    public final Iterator iterator() 
    {
        // Each call returns a fresh iterator over the backing map.
        return new ArrayMapEntryIterator(map);
    }
    /**
     * Returns the number of entries in the map.
     */
    @Override
    public final int size() 
    {
        // Reads the map's size field directly, so the count follows the map with no copy.
        return map.size();
    }
}
