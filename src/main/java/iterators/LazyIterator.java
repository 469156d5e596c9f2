package iterators;

import java.util.Iterator;

/**
 * An iterator whose values are computed one at a time; computeNext returns null at the end, and
 * next() then returns null too.
 */
public abstract class LazyIterator<T> implements Iterator<T> {
    private T nextValue;
    private boolean computed;

    protected abstract T computeNext();

    /** The next value of any iterator, or null at its end. */
    public static <T> T nextOrNull(Iterator<T> iterator) {
        return iterator.hasNext() ? iterator.next() : null;
    }

    @Override
    public boolean hasNext() {
        if (!computed) {
            nextValue = computeNext();
            computed = true;
        }
        return nextValue != null;
    }

    @Override
    public T next() {
        hasNext();
        computed = false;
        T value = nextValue;
        nextValue = null;
        return value;
    }
}
