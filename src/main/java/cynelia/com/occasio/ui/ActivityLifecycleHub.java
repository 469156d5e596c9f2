/*
 * A lazily created singleton that DelegateActivity callbacks are forwarded to through its on…
 * methods. Each dispatch copies the listener list under the lock and calls the listeners outside
 * it. The hub also tracks the activities that are currently started, so that a listener registered
 * later gets the latest of them replayed through onStart.
 */
package cynelia.com.occasio.ui;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the lifecycle of every DelegateActivity on to the listeners registered here, in the order
 * they were added. A listener added while an activity is started is told so at once.
 */
public class ActivityLifecycleHub
{
    public interface LifecycleListener
    {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onCreate(DelegateActivity activity);

        void onDestroy(DelegateActivity activity);

        void onPause(DelegateActivity activity);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        void onResume(DelegateActivity activity);

        void onStart(DelegateActivity activity);

        void onStop(DelegateActivity activity);
    }

    private static ActivityLifecycleHub instance;

    private final List<LifecycleListener> listeners = new ArrayList<>();
    // The activities between onStart and onStop, the latest last.
    private final List<DelegateActivity> started = new ArrayList<>();

    /**
     * Synchronized, so that two threads calling at once cannot create two hubs.
     */
    public static synchronized ActivityLifecycleHub getInstance()
    {
        if(instance == null)
        {
            instance = new ActivityLifecycleHub();
        }
        return instance;
    }

    public void addListener(LifecycleListener listener)
    {
        DelegateActivity activity;
        synchronized(this)
        {
            listeners.add(listener);
            // Only the most recently started activity is replayed. For example, with A and B both
            // started and B started last, a new listener gets onStart(B) alone. A listener added
            // after every activity has stopped gets nothing.
            activity = started.isEmpty() ? null : started.get(started.size() - 1);
        }
        // Called outside the lock, so the listener's own code does not hold up other threads that
        // are dispatching.
        if(activity != null) listener.onStart(activity);
    }

    public synchronized void removeListener(LifecycleListener listener)
    {
        // ArrayList.remove drops only the first equal entry. A listener added twice is called
        // twice and needs two removals.
        listeners.remove(listener);
    }

    /**
     * A copy, so a listener may add or remove listeners while it is being called.
     */
    private synchronized List<LifecycleListener> current()
    {
        return new ArrayList<>(listeners);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for(LifecycleListener l : current()) l.onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(DelegateActivity activity)
    {
        for(LifecycleListener l : current()) l.onCreate(activity);
    }

    public void onDestroy(DelegateActivity activity)
    {
        for(LifecycleListener l : current()) l.onDestroy(activity);
    }

    public void onPause(DelegateActivity activity)
    {
        for(LifecycleListener l : current()) l.onPause(activity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        for(LifecycleListener l : current()) l.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onResume(DelegateActivity activity)
    {
        for(LifecycleListener l : current()) l.onResume(activity);
    }

    public void onStart(DelegateActivity activity)
    {
        synchronized(this)
        {
            // The activity is recorded before dispatch. A listener added from within another
            // listener's onStart is missing from the copied list, but it still gets
            // onStart(activity) through the replay.
            started.add(activity);
        }
        for(LifecycleListener l : current()) l.onStart(activity);
    }

    public void onStop(DelegateActivity activity)
    {
        synchronized(this)
        {
            // The activity is removed before dispatch. A listener added during onStop is therefore
            // never replayed the activity that is stopping.
            started.remove(activity);
        }
        for(LifecycleListener l : current()) l.onStop(activity);
    }
}
