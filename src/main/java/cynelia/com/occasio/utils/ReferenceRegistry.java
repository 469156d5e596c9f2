package cynelia.com.occasio.utils;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * Hands out int ids for values held strongly or weakly. Ids start at 1 and are not reused. After
 * Integer.MAX_VALUE additions the counter wraps to negative. putWeak keeps a value under an id the
 * caller names instead, replacing what that id held.
 */
public class ReferenceRegistry<T>
{
    private final SparseArray<ReferenceHolder<T>> entries;
    private int idCounter;

    protected ReferenceRegistry()
    {
        this.idCounter = 0;
        this.entries = new SparseArray<>();
    }

    public synchronized int addStrong(T value)
    {
        // Unchecked cast from the raw holder type; the value is only ever read back as T.
        this.entries.put(++this.idCounter, (ReferenceHolder<T>)new ReferenceHolder.StrongReferenceHolder(value));

        return this.idCounter;
    }

    public synchronized int addWeak(T value)
    {
        this.entries.put(++this.idCounter, (ReferenceHolder<T>)new ReferenceHolder.WeakReferenceHolder(value));

        return this.idCounter;
    }

    public synchronized void putWeak(int id, T value)
    {
        this.entries.put(id, (ReferenceHolder<T>)new ReferenceHolder.WeakReferenceHolder(value));
    }

    public synchronized T get(int id)
    {
        ReferenceHolder<T> reference = this.entries.get(id);

        // Null for unknown or removed ids, and for weak entries whose value has been collected.
        return (reference != null) ? reference.get() : null;
    }

    public synchronized void remove(int index)
    {
        // Collected weak values keep their slot until removed here.
        this.entries.remove(index);
    }

    interface ReferenceHolder<T>
    {
        T get();

        class WeakReferenceHolder<T> implements ReferenceHolder<T>
        {
            private final WeakReference<T> reference;

            protected WeakReferenceHolder(T value)
            {
                this.reference = new WeakReference<T>(value);
            }

            public T get()
            {
                return (T)this.reference.get();
            }
        }

        class StrongReferenceHolder<T> implements ReferenceHolder<T>
        {
            private final T value;

            protected StrongReferenceHolder(T value)
            {
                this.value = value;
            }

            public T get()
            {
                return this.value;
            }
        }
    }
}
