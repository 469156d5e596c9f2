package cynelia.com.occasio.scream.functions.date_time;

/**
 * A task meant to run at a given wall-clock time, which it keeps so that a scheduler can tell
 * whether a pending task already targets a time.
 */
public abstract class ScheduledRunnable implements Runnable
{
    private final long systemTimeMillis;

    public ScheduledRunnable(long systemTimeMillis)
    {
        this.systemTimeMillis = systemTimeMillis;
    }

    public long getSystemTimeMillis()
    {
        return systemTimeMillis;
    }
}
