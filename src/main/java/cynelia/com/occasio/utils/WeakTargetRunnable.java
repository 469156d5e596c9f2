/*
 * A Runnable that holds its target weakly and calls run(target) only while the target is still
 * reachable. After clear, later runs do nothing.
 */
package cynelia.com.occasio.utils;

import java.lang.ref.WeakReference;

public abstract class WeakTargetRunnable<T> implements Runnable
{
    private final WeakReference<T> targetReference;

    public WeakTargetRunnable(T target)
    {
        this.targetReference = new WeakReference<>(target);
    }

    public void clear()
    {
        this.targetReference.clear();
    }

    public void run()
    {
        T target = this.targetReference.get();

        if(target != null)
        {
            this.run(target);
        }
    }

    abstract public void run(T target);
}
