package unnamed;

import java.util.Iterator;

/** Stands in for androidx.arch.core SafeIterableMap's iterator, as the observer map hands it out. */
public class IteratorAdapter implements Iterator {
    private final Iterator delegate;

    public IteratorAdapter(Iterator delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public Object next() {
        return delegate.next();
    }
}
