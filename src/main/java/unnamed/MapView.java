/*
 * Live collection view over a CompactHashMap: kind 0 presents the map's entries and any other kind
 * presents its keys. Reads and removals go straight to the backing map, so changes made through
 * the view show in the map and the reverse, while adding is unsupported. remove, removeAll and
 * retainAll bump the map's modification count before acting, and iteration is handed to
 * MapIterator in the matching mode.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class MapView extends BaseMapSet {
    /**
     * 0 selects entry behaviour; every other value selects key behaviour.
     */
    public final int kind;
    /**
     * Backing map; the view holds no elements of its own.
     */
    public final CompactHashMap map;

    public MapView(CompactHashMap map, int kind) {
        super(0);
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final int getSize() {
        int i = this.kind;
        CompactHashMap compactHashMap = this.map;
        switch (i) {
            case 0:
                return compactHashMap.size;
            default:
                return compactHashMap.size;
        }
    }

    @Override
    public final boolean add(Object obj) {
        switch (this.kind) {
            case 0:
                ((Map.Entry) obj).getClass();
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean addAll(Collection collection) {
        int i = this.kind;
        collection.getClass();
        switch (i) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void clear() {
        int i = this.kind;
        CompactHashMap compactHashMap = this.map;
        switch (i) {
            case 0:
                compactHashMap.clear();
                return;
            default:
                compactHashMap.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object obj) {
        int i = this.kind;
        CompactHashMap compactHashMap = this.map;
        switch (i) {
            case 0:
                // An entry matches only if its key is present and the stored value equals the
                // given one. With {a=1}, (a,1) is found but (a,2) is not; Intrinsics.areEqual
                // treats two nulls as equal.
                boolean isEntry = obj instanceof Map.Entry;
                boolean contained = false;
                if (isEntry) {
                    Map.Entry entry = (Map.Entry) obj;
                    int indexOf = compactHashMap.indexOf(entry.getKey());
                    if (indexOf >= 0) {
                        Object[] objArr = compactHashMap.values;
                        objArr.getClass();
                        contained = Intrinsics.areEqual(objArr[indexOf], entry.getValue());
                    }
                }
                return contained;
            default:
                return compactHashMap.containsKey(obj);
        }
    }

    @Override
    public boolean containsAll(Collection collection) {
        switch (this.kind) {
            case 0:
                collection.getClass();
                // The entry view's bulk check goes to the map in one call; the key view uses the
                // inherited implementation.
                return this.map.containsAllEntries(collection);
            default:
                return super.containsAll(collection);
        }
    }

    @Override
    public final boolean isEmpty() {
        int i = this.kind;
        CompactHashMap compactHashMap = this.map;
        switch (i) {
            case 0:
                return compactHashMap.isEmpty();
            default:
                return compactHashMap.isEmpty();
        }
    }

    @Override
    public final Iterator iterator() {
        int i = this.kind;
        CompactHashMap compactHashMap = this.map;
        switch (i) {
            case 0:
                // Mode 0 iterates entries and mode 1 iterates keys, matching kind; any non-zero
                // kind gets mode 1.
                return new MapIterator(compactHashMap, 0);
            default:
                return new MapIterator(compactHashMap, 1);
        }
    }

    @Override
    public final boolean remove(Object obj) {
        int i = this.kind;
        boolean removed = true;
        CompactHashMap compactHashMap = this.map;
        switch (i) {
            case 0:
                if (!(obj instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry = (Map.Entry) obj;
                // The count is bumped before the lookup, so even a removal that finds nothing
                // counts as a modification.
                compactHashMap.incrementModCount();
                int indexOf = compactHashMap.indexOf(entry.getKey());
                if (indexOf >= 0) {
                    Object[] objArr = compactHashMap.values;
                    objArr.getClass();
                    // The entry is removed only if key and value both match; a matching key with a
                    // different value leaves the map unchanged and returns false.
                    if (Intrinsics.areEqual(objArr[indexOf], entry.getValue())) {
                        compactHashMap.removeAt(indexOf);
                        return removed;
                    }
                }
                removed = false;
                return removed;
            default:
                compactHashMap.incrementModCount();
                int indexOf2 = compactHashMap.indexOf(obj);
                if (indexOf2 < 0) {
                    removed = false;
                } else {
                    compactHashMap.removeAt(indexOf2);
                }
                return removed;
        }
    }

    @Override
    public final boolean removeAll(Collection collection) {
        int i = this.kind;
        CompactHashMap compactHashMap = this.map;
        collection.getClass();
        switch (i) {
            case 0:
                // The count is bumped once up front, and the inherited implementation then does
                // the removals.
                compactHashMap.incrementModCount();
                return super.removeAll(collection);
            default:
                compactHashMap.incrementModCount();
                return super.removeAll(collection);
        }
    }

    @Override
    public final boolean retainAll(Collection collection) {
        int i = this.kind;
        CompactHashMap compactHashMap = this.map;
        collection.getClass();
        switch (i) {
            case 0:
                compactHashMap.incrementModCount();
                return super.retainAll(collection);
            default:
                compactHashMap.incrementModCount();
                return super.retainAll(collection);
        }
    }
}
