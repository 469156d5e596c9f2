/*
 * All shared state is the one static reporter set by setCallback. Each method writes to logcat
 * first and forwards to the reporter only when one is set, so logging before setCallback still
 * reaches logcat. logDebugWithTag and printExceptionToConsole write to logcat only.
 */
package cynelia.com.occasio.logging;

import android.util.Log;

import java.util.Map;

/**
 * Static logging entry points used across the app. Everything goes to logcat; breadcrumbs and
 * errors also go to the reporter set with setCallback, when there is one.
 */
public final class Logger
{
    private static final String TAG = "Occasio";

    private static OccasioLoggerCallback callback;

    private Logger()
    {
    }

    public static void setCallback(OccasioLoggerCallback callback)
    {
        Logger.callback = callback;
    }

    public static void leaveBreadcrumb(String message)
    {
        leaveBreadcrumb(message, null);
    }

    public static void leaveBreadcrumb(String message, Map<String, Object> metadata)
    {
        // Metadata is appended in the map's own text form, for example "Opened {screen=home}".
        Log.i(TAG, metadata == null ? message : message + " " + metadata);

        if(callback != null)
        {
            callback.leaveBreadcrumb(message, metadata);
        }
    }

    public static void logError(String message)
    {
        // String.valueOf turns a null message into the text "null" for logcat.
        Log.e(TAG, String.valueOf(message));

        if(callback != null)
        {
            callback.logError(message);
        }
    }

    public static void logErrorWithTag(String tag, String message)
    {
        Log.e(tag, String.valueOf(message));

        if(callback != null)
        {
            // The tag is folded into the text, so the reporter gets for example "Payments:
            // declined".
            callback.logError(tag + ": " + message);
        }
    }

    public static void logDebugWithTag(String tag, String message)
    {
        Log.d(tag, String.valueOf(message));
    }

    public static void logException(Throwable throwable)
    {
        Log.e(TAG, "Exception", throwable);

        // A null throwable is still written to logcat but is not forwarded.
        if(callback != null && throwable != null)
        {
            // Only the throwable's class and message reach the reporter; the stack trace goes to
            // logcat alone.
            callback.logError(throwable.toString());
        }
    }

    public static void printExceptionToConsole(String tag, Throwable throwable)
    {
        Log.w(tag, throwable);
    }
}
