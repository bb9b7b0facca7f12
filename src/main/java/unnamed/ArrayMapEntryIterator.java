/*
 * Walks a SimpleArrayMap by position and hands out the iterator itself as the Map.Entry for the
 * current position, so no entry object is allocated. next sets entryValid and remove clears it.
 * The entry accessors read the map at index only while it is set, and otherwise go to
 * CoroutineErrors.unsupported. A returned entry therefore reflects wherever the cursor is now, not
 * the element it was returned for.
 */
package unnamed;

import androidx.collection.SimpleArrayMap;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ArrayMapEntryIterator implements Iterator, Map.Entry {
    public boolean entryValid;
    public final SimpleArrayMap map;
    public int lastIndex;
    public int index;

    public ArrayMapEntryIterator(SimpleArrayMap map) {
        this.map = map;
        // The bound comes from the size at construction; an empty map gives -1, so hasNext is
        // false at once.
        lastIndex = map.size() - 1;
        index = -1;
    }

    @Override
    public final boolean equals(Object other) {
        if (entryValid) {
            if (other instanceof Map.Entry) {
                Map.Entry entry = (Map.Entry) other;
                if (Intrinsics.areEqual(entry.getKey(), map.keyAt(index)) && Intrinsics.areEqual(entry.getValue(), map.valueAt(index))) {
                    return true;
                }
            }
            return false;
        }
        CoroutineErrors.unsupported("This container does not support retaining Map.Entry objects");
        return false;
    }

    @Override
    public final Object getKey() {
        if (entryValid) {
            return map.keyAt(index);
        }
        CoroutineErrors.unsupported("This container does not support retaining Map.Entry objects");
        return null;
    }

    @Override
    public final Object getValue() {
        if (entryValid) {
            return map.valueAt(index);
        }
        CoroutineErrors.unsupported("This container does not support retaining Map.Entry objects");
        return null;
    }

    @Override
    public final boolean hasNext() {
        return index < lastIndex;
    }

    @Override
    public final int hashCode() {
        if (entryValid) {
            Object key = map.keyAt(index);
            Object value = map.valueAt(index);
            // Follows the Map.Entry hash rule: key hash XOR value hash, with null counted as 0.
            int hash = (key == null ? 0 : key.hashCode()) ^ (value != null ? value.hashCode() : 0);
            return hash;
        }
        CoroutineErrors.unsupported("This container does not support retaining Map.Entry objects");
        return 0;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        index++;
        entryValid = true;
        return this;
    }

    @Override
    public final void remove() {
        if (!entryValid) {
            throw new IllegalStateException();
        }
        map.removeAt(index);
        // removeAt shifts later elements down one place, so stepping index and the bound back
        // makes the next call land on the element that moved in; e.g. size 3, remove at 1 leaves
        // index 0 and lastIndex 1.
        index--;
        lastIndex--;
        entryValid = false;
    }

    @Override
    public final Object setValue(Object newValue) {
        if (entryValid) {
            return map.setValueAt(index, newValue);
        }
        CoroutineErrors.unsupported("This container does not support retaining Map.Entry objects");
        return null;
    }

    @Override
    public final String toString() {
        // Goes through getKey and getValue, so the same entryValid rule applies.
        return getKey() + "=" + getValue();
    }
}
