/*
 * Records breadcrumbs in a bounded queue and writes each error to logcat along with that queue,
 * tagged with the build's version name.
 */
package logger;

import android.util.Log;

import cynelia.com.app.BuildConfig;
import cynelia.com.occasio.logging.OccasioLoggerCallback;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's error reporter. Errors go to logcat together with the breadcrumbs that led to them,
 * under the app's release name. Nothing is recorded before start().
 */
public class AppLogger implements OccasioLoggerCallback
{
    private static final String TAG = "AppLogger";
    private static final int MAX_BREADCRUMBS = 50;

    private final ArrayDeque<String> breadcrumbs = new ArrayDeque<>();
    private boolean started;

    public void start()
    {
        started = true;
        Log.i(TAG, "Reporting for release " + BuildConfig.BUGSNAG_VERSION_NAME);
    }

    @Override
    public synchronized void leaveBreadcrumb(String message, Map<String, Object> metadata)
    {
        // Before start(), breadcrumbs and errors are dropped rather than queued.
        if(!started) return;
        // Once 50 breadcrumbs are held, the oldest is dropped for each new one.
        if(breadcrumbs.size() == MAX_BREADCRUMBS) breadcrumbs.removeFirst();
        breadcrumbs.addLast(metadata == null ? message : message + " " + metadata);
    }

    @Override
    public synchronized void logError(String message)
    {
        if(!started) return;
        // Breadcrumbs print oldest first and are kept after the error is logged.
        Log.e(TAG, BuildConfig.BUGSNAG_VERSION_NAME + ": " + message + "\nBreadcrumbs: " + breadcrumbs);
    }

    @Override
    public void logErrorWithTag(String tag, HashMap<String, String> metadata)
    {
        // Goes through logError, so it shares the same start gate and lock.
        logError(tag + " " + metadata);
    }
}
