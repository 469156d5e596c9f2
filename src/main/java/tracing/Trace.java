package tracing;

import android.os.SystemClock;

import cynelia.com.occasio.logging.Logger;

/**
 * Time from a screen's creation to its first resume. Only the first end() is reported.
 */
public class Trace
{
    private final TraceType type;
    private final String name;
    private final long start = SystemClock.elapsedRealtime();
    private long duration = -1;

    Trace(TraceType type, String name)
    {
        this.type = type;
        this.name = name;
    }

    public void end()
    {
        if(duration >= 0) return;
        duration = SystemClock.elapsedRealtime() - start;
        Logger.logDebugWithTag("Trace", type + " " + name + ": " + duration + " ms");
    }
}
