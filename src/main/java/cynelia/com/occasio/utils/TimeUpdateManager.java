/*
 * Delivers the current time to observers at interval boundaries, each observer with its own
 * IntervalCondition. One Handler task on the main looper is kept pending for the earliest next
 * boundary across all conditions. When it runs it posts the time, each condition passes it on only
 * if its boundary has been reached, and the next task is scheduled. Adding an observer
 * reschedules, so a shorter interval is not kept waiting.
 */
package cynelia.com.occasio.utils;

import android.os.Handler;
import android.os.Looper;

import cynelia.com.occasio.scream.functions.date_time.ScheduledRunnable;
import cynelia.com.occasio.update_notifications.DetailedObserver;
import cynelia.com.occasio.update_notifications.DetailedUpdateManager;

public class TimeUpdateManager extends DetailedUpdateManager<Long, TimeUpdateManager.IntervalCondition>
{
    private final Handler handler;
    /**
     * Task waiting for the earliest boundary, or null when none is queued.
     */
    private UpdateTask pending;
    private static TimeUpdateManager instance = null;

    public static TimeUpdateManager getInstance()
    {
        if(instance == null)
        {
            instance = new TimeUpdateManager();
        }

        return instance;
    }

    private TimeUpdateManager()
    {
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void scheduleNextUpdate()
    {
        long nextPost = Long.MAX_VALUE;

        for(IntervalCondition condition : this.getConditions())
        {
            nextPost = Math.min(nextPost, condition.nextBoundary());
        }

        // An existing task for the same time is kept, so adding an observer whose boundary is
        // later does not reset the timer.
        if(this.pending == null || this.pending.getSystemTimeMillis() != nextPost)
        {
            if(this.pending != null)
            {
                handler.removeCallbacks(this.pending);
            }

            this.pending = new UpdateTask(nextPost);

            // Clamped to zero so a boundary already passed runs at once instead of with a negative
            // delay.
            handler.postDelayed(this.pending, Math.max(0, nextPost - System.currentTimeMillis()));
        }
    }

    @Override
    public void add(DetailedObserver<Long, IntervalCondition> observer, IntervalCondition condition)
    {
        super.add(observer, condition);

        this.scheduleNextUpdate();
    }

    @Override
    protected boolean meetsCondition(IntervalCondition condition, Long body)
    {
        // tryAdvance moves the condition forward when it returns true, so a true result also sets
        // that condition's next boundary.
        return condition.tryAdvance(body);
    }

    private class UpdateTask extends ScheduledRunnable
    {
        private UpdateTask(long postAtTime)
        {
            super(postAtTime);
        }

        @Override
        public void run()
        {
            TimeUpdateManager.this.postUpdate(System.currentTimeMillis());
            // Cleared before rescheduling so that a next boundary equal to this task's time still
            // gets a new task.
            TimeUpdateManager.this.pending = null;
            TimeUpdateManager.this.scheduleNextUpdate();
        }
    }

    public static class IntervalCondition
    {
        private final long interval;
        private long lastTime;

        public IntervalCondition(long intervalMillis)
        {
            this.interval = intervalMillis;
            this.lastTime = System.currentTimeMillis();
        }

        // Start of the interval following the last accepted time
        private long nextBoundary()
        {
            // Boundaries are multiples of the interval counted from time zero: for interval 1000
            // and last time 12345 this gives 12345 - 345 + 1000 = 13000. A zero interval makes %
            // throw ArithmeticException.
            return this.lastTime - this.lastTime % this.interval + this.interval;
        }

        private boolean tryAdvance(Long newTime)
        {
            // Continuing that example, 12999 is refused and 13000 is accepted, which moves the
            // next boundary to 14000.
            if(newTime >= this.nextBoundary())
            {
                this.lastTime = newTime;

                return true;
            }

            return false;
        }
    }
}
