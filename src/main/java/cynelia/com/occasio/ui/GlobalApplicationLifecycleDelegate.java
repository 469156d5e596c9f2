/*
 * Application-wide lifecycle listener that, across all DelegateActivity instances, sends a
 * periodic device status, prompts the user to turn on Bluetooth and handles data update results. A
 * count of activities created but not yet destroyed starts the status loop on the first creation
 * and stops it on the last destruction. The loop shares one Handler and one Runnable held in
 * fields. Each start registers for data updates and refreshes Bluetooth state, each stop flushes
 * location reports, and update failures are logged and only reported in some cases.
 */
package cynelia.com.occasio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.R;
import cynelia.com.occasio.api.retrofit.requests.APIDevice;
import cynelia.com.occasio.api.retrofit.requests.DataBundleResult;
import cynelia.com.occasio.javascript.JavaScriptEnvironment;
import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.ui.dialog.DialogAction;
import cynelia.com.occasio.ui.dialog.DialogEvent;
import cynelia.com.occasio.ui.dialog.DialogListeners;
import cynelia.com.occasio.ui.dialog.DialogManager;
import cynelia.com.occasio.utils.LocationReporter;

import bluetooth.BluetoothController;

import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import updates.DataUpdater;

/**
 * Delegate managing global needs of OccasioApplications as regards the activity lifecycle.
 *
 */
public class GlobalApplicationLifecycleDelegate
                implements ActivityLifecycleHub.LifecycleListener,
                           DataUpdater.UpdateListener
{
    /**
     * Two minutes between status sends: 2 * 60 * 1000 = 120000 ms.
     */
    private static final long statusIntervalMillis = TimeUnit.MINUTES.toMillis(2);
    /**
     * Shared by every prompt; only the OK button turns Bluetooth on, and any other button does
     * nothing.
     */
    private static final DialogListeners bluetoothDialogListener = new DialogListeners.Listener()
    {
        @Override
        public void onEvent(DialogEvent event)
        {
            switch(event.button)
            {
                case OK:
                    BluetoothController.Holder.getInstance().enable();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both fields are null while no loop runs; clearing them in stopStatusUpdates also keeps a run
     * already under way from scheduling the next one.
     */
    private Handler handler;
    private Runnable statusRunnable;
    // The activities alive now: the status loop runs while there is one.
    private int liveActivities;

    public GlobalApplicationLifecycleDelegate() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onCreate(DelegateActivity activity)
    {
        // Initialize the JavaScript environment.
        JavaScriptEnvironment.getInstance();

        // Post-increment compares the old count, so only the change from 0 to 1 starts the loop;
        // the Bluetooth prompt still appears on every create.
        if(liveActivities++ == 0) startStatusUpdates();
        showBluetoothPrompt(activity);
    }

    @Override
    public void onDestroy(DelegateActivity activity)
    {
        // Pre-decrement compares the new count, so only the change from 1 to 0 stops the loop.
        if(--liveActivities == 0) stopStatusUpdates();
    }

    @Override
    public void onPause(DelegateActivity activity) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    @Override
    public void onResume(DelegateActivity activity) {}

    @Override
    public void onStart(DelegateActivity activity)
    {
        // Runs on every start, not only the first.
        DataUpdater.getInstance().addListener(this, false);
        BluetoothController.Holder.getInstance().refresh();
    }

    @Override
    public void onStop(DelegateActivity activity)
    {
        LocationReporter.getInstance().flush();
    }

    @Override
    public void onUpdateFailure(DataBundleResult.Unsuccessful result)
    {
        Throwable t = result.getThrowable();

        // The cause is wrapped so the debug log and the error report carry the same exception
        // type.
        UpdateFailureException e = new UpdateFailureException(t);

        Log.d("GlobalApplicationLD", "onUpdateFailure", e);

        // Failures the result marks as not reportable, and unknown-host errors, are only
        // debug-logged.
        if(!result.shouldReport()) return;
        if(t instanceof UnknownHostException) return;

        Logger.logException(e);
    }

    @Override
    public void onUpdateSuccess()
    {
        Log.d("GlobalApplicationLD", "onUpdateSuccess");
    }

    private void showBluetoothPrompt(Context context)
    {
        // No prompt appears when the configured message is null or empty; TextUtils.isEmpty covers
        // both cases.
        if(TextUtils.isEmpty(BaseOccasioApplication.getGlobalProperties().getBluetoothPromptMessage())) return;

        boolean enabled = BluetoothController.Holder.getInstance().isEnabled();

        if(enabled) return;

        // Shows the configured message with an enable action and a cancel action; the shared
        // listener acts only on OK.
        DialogManager.show(
                context,
                bluetoothDialogListener,
                null,
                BaseOccasioApplication.getGlobalProperties().getBluetoothPromptMessage(),
                new DialogAction(
                        context.getString(R.string.native_misc_bluetoothPowerDialog_options_enable)
                ),
                new DialogAction(context.getString(android.R.string.cancel))
        );
    }

    private void startStatusUpdates()
    {
        // Handler() binds to the calling thread's looper, so each status send and reschedule runs
        // on that thread.
        handler = new Handler();
        // Sends the device status now and then again every interval until stopped.
        statusRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                APIDevice.sendDeviceStatus();
                // Reads the fields rather than local copies, so a stop between runs ends the
                // chain.
                if(null != handler && null != statusRunnable)
                {
                    handler.postDelayed(statusRunnable, statusIntervalMillis);
                }
            }
        };

        // The first send happens right away, on this call, and then repeats every two minutes.
        statusRunnable.run();
    }

    private void stopStatusUpdates()
    {
        // Returns early when no loop is running.
        if(null == handler || null == statusRunnable) return;

        handler.removeCallbacks(statusRunnable);

        handler = null;
        statusRunnable = null;
    }

    public static class UpdateFailureException
                    extends Exception
    {
        public UpdateFailureException(Throwable t)
        {
            super(t);
        }
    }
}
