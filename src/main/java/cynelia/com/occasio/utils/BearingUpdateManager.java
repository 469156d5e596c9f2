/*
 * Shares one magnetic bearing sensor among observers, running it only while at least one activity
 * is started and at least one observer is registered. Start and stop events from the lifecycle hub
 * keep a count of started activities. Every change to that count or to the set of observers calls
 * updateSensor to start or stop the sensor. Readings from the sensor go through postUpdate, and
 * each observer's BearingCondition decides whether a reading is passed on, dropping repeats and
 * bursts.
 */
package cynelia.com.occasio.utils;

import android.content.Intent;

import app.util.AngleUtils;
import app.metadata.AppMetadata;
import cynelia.com.occasio.ui.ActivityLifecycleHub;
import cynelia.com.occasio.ui.DelegateActivity;
import cynelia.com.occasio.update_notifications.DetailedObserver;
import cynelia.com.occasio.update_notifications.DetailedUpdateManager;

public class BearingUpdateManager extends DetailedUpdateManager<MagneticBearing, BearingUpdateManager.BearingCondition>
{
    private final BearingSensor bearingSensor;
    private final ActivityLifecycleHub.LifecycleListener lifecycleListener;
    /**
     * True while startedCount is above zero; together with the registered conditions it decides
     * whether the sensor runs.
     */
    private boolean started;
    /**
     * Number of activities between onStart and onStop. A count rather than a flag keeps the sensor
     * running when one activity stops after the next one has started.
     */
    private int startedCount;
    private static BearingUpdateManager instance = null;

    public static BearingUpdateManager getInstance()
    {
        if(instance == null)
        {
            instance = new BearingUpdateManager();
        }

        return instance;
    }

    /**
     * Creating the single instance builds the sensor and registers with the lifecycle hub.
     */
    private BearingUpdateManager()
    {
        this.started = false;
        this.lifecycleListener = new ActivityLifecycleHub.LifecycleListener()
        {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {}

            public void onCreate(DelegateActivity activity) {}

            public void onDestroy(DelegateActivity activity) {}

            public void onPause(DelegateActivity activity) {}

            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

            public void onResume(DelegateActivity activity) {}

            public void onStart(DelegateActivity activity)
            {
                BearingUpdateManager.this.startedCount++;
                BearingUpdateManager.this.started = true;
                BearingUpdateManager.this.updateSensor();
            }

            public void onStop(DelegateActivity activity) {
                // Clamped at zero so an onStop without a matching onStart cannot leave the count
                // behind the activities actually started.
                BearingUpdateManager.this.startedCount = Math.max(0, BearingUpdateManager.this.startedCount - 1);
                BearingUpdateManager.this.started = BearingUpdateManager.this.startedCount > 0;
                BearingUpdateManager.this.updateSensor();
            }
        };
        // Each reading the sensor reports is handed to postUpdate, which filters it per observer.
        this.bearingSensor = new BearingSensor(AppMetadata.applicationContext, this::postUpdate);

        ActivityLifecycleHub.getInstance().addListener(lifecycleListener);
    }

    /**
     * Called after every change to started or to the registered conditions. start or stop is
     * requested again even if the sensor is already in that state.
     */
    private void updateSensor()
    {
        if (this.started)
        {
            if(!this.getConditions().isEmpty())
            {
                this.bearingSensor.start();
            }
            else
            {
                this.bearingSensor.stop();
            }
        }
        else
        {
            this.bearingSensor.stop();
        }
    }

    @Override
    public void add(DetailedObserver<MagneticBearing, BearingCondition> observer, BearingCondition condition)
    {
        // The superclass call comes first so updateSensor sees the new condition and starts the
        // sensor for the first observer.
        super.add(observer, condition);

        this.updateSensor();
    }

    @Override
    protected boolean meetsCondition(BearingCondition condition, MagneticBearing body)
    {
        // Not a pure test: accept records the bearing and time when it returns true, so each true
        // result counts as a delivery for that condition.
        return condition.accept(body);
    }

    @Override
    public void postUpdate(MagneticBearing body)
    {
        super.postUpdate(body);
    }

    @Override
    public <S extends DetailedObserver<MagneticBearing, BearingCondition>>  void remove(S observer)
    {
        // After removal, updateSensor stops the sensor once the last condition is gone.
        super.remove(observer);

        this.updateSensor();
    }

    /**
     * Throttle kept per registered observer. A reading passes only if it arrives 8 ms or more
     * after the last one passed and differs from it. For example, with the last pass at time 1000,
     * a reading at 1005 is dropped, and one at 1010 passes only if its bearing differs by at least
     * 1.0 by AngleUtils.angleDelta.
     */
    public static class BearingCondition
    {
        private MagneticBearing lastBearing;
        private long lastTime;

        public BearingCondition()
        {
            this.lastBearing = null;
            // The first reading passes unless it is null, since null matches this null starting
            // bearing.
            this.lastTime = 0;
        }

        private static boolean isSameReference(MagneticBearing oldBearing, MagneticBearing newBearing)
        {
            return oldBearing == newBearing;
        }

        private static boolean isNearby(MagneticBearing oldBearing, MagneticBearing newBearing)
        {
            // Takes the absolute value, so a difference in either direction counts the same.
            return Math.abs(AngleUtils.angleDelta(oldBearing.getBearing(), newBearing.getBearing())) < 1.0f;
        }

        private static boolean isEquivalent(MagneticBearing oldBearing, MagneticBearing newBearing)
        {
            return isSameReference(oldBearing, newBearing) || isNearby(oldBearing, newBearing);
        }

        private static boolean bothNull(MagneticBearing oldBearing, MagneticBearing newBearing)
        {
            return oldBearing == null && newBearing == null;
        }

        private static boolean bothNonNull(MagneticBearing oldBearing, MagneticBearing newBearing)
        {
            return oldBearing != null && newBearing != null;
        }

        private boolean isSameBearing(MagneticBearing newBearing)
        {
            // A null and a non-null bearing always count as different, so going from having a
            // bearing to having none, or back, is passed on.
            return bothNull(this.lastBearing, newBearing) || (bothNonNull(this.lastBearing, newBearing) && isEquivalent(this.lastBearing, newBearing));
        }

        // Updates within 8ms of the last accepted one, or with an unchanged bearing, are skipped
        private boolean shouldSkip(MagneticBearing newBearing, long time)
        {
            return time < this.lastTime + 8 || this.isSameBearing(newBearing);
        }

        private boolean accept(MagneticBearing newBearing)
        {
            // Uses wall-clock time taken here, not any time carried by the reading.
            long time = System.currentTimeMillis();

            if(this.shouldSkip(newBearing, time)) return false;

            this.remember(newBearing, time);

            return true;
        }

        private void remember(MagneticBearing newBearing, long time)
        {
            this.lastBearing = newBearing;
            this.lastTime = time;
        }
    }
}
