/*
 * Gives LocationManager a source of positions: either one that follows the Google Play services
 * fused location provider, or one that always returns the same location. The live provider listens
 * to activity start and stop and asks for updates only while an activity is started and the
 * manager has conditions. It builds each request from the strictest of those conditions. After
 * each request it registers an observer on whatever updatables the permission check reported, and
 * their updates call refresh, which removes and re-requests updates.
 */
package cynelia.com.occasio.utils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.scream.functions.environment.LocationPermission;
import cynelia.com.occasio.scream.nodes.UpdatingType;
import cynelia.com.occasio.ui.ActivityLifecycleHub;
import cynelia.com.occasio.ui.DelegateActivity;
import cynelia.com.occasio.update_notifications.Observer;
import cynelia.com.occasio.update_notifications.UpdatablesSet;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Collection;

interface LocationProvider
{
    /**
     * True only for the provider whose location never changes.
     */
    boolean isFixed();

    void refresh();
    void stop();

    Location getLocation();

    class GoogleLocationProvider implements LocationProvider, ActivityLifecycleHub.LifecycleListener
    {
        private final FusedLocationProviderClient client;
        /**
         * Latest fix from the callback; null until the first result arrives.
         */
        private Location location;
        private final LocationCallback locationCallback;
        private final LocationManager manager;
        private final LocationPermission permission;
        private boolean started;
        /**
         * Number of started activities; onStop explains why a count is kept.
         */
        private int startedCount;
        /**
         * Calls refresh when any update manager it was added to in requestUpdates posts a change.
         */
        private final Observer updateObserver;

        public GoogleLocationProvider(LocationManager manager)
        {
            this.updateObserver = new Observer()
            {
                @Override
                protected void update()
                {
                    GoogleLocationProvider.this.refresh();
                }
            };
            this.locationCallback = new LocationCallback()
            {
                public void onLocationResult(LocationResult result)
                {
                    super.onLocationResult(result);
                    android.location.Location loc = result.getLastLocation();

                    // Accuracy is passed as null, not zero, when the fix has none.
                    location = new Location(loc.getTime(), loc.getLatitude(), loc.getLongitude(), loc.hasAccuracy() ? loc.getAccuracy() : null);

                    // A result that arrives while an activity is started but after every condition
                    // was removed cancels the updates instead of being posted. Otherwise the
                    // result goes to the manager's observers.
                    if(manager.getConditions().isEmpty() && started)
                    {
                        removeUpdates();
                    }
                    else
                    {
                        manager.postUpdate(GoogleLocationProvider.this.location);
                    }
                }
            };
            this.started = false;
            this.manager = manager;
            this.permission = new LocationPermission();
            this.client = LocationServices.getFusedLocationProviderClient(BaseOccasioApplication.getContext());

            ActivityLifecycleHub.getInstance().addListener(this);
        }

        /**
         * Updates are requested only while an activity is started and some condition exists.
         * Otherwise nothing happens, so refresh then leaves updates removed.
         */
        private void startIfActive()
        {
            if(this.started && !this.manager.getConditions().isEmpty()) requestUpdates();
        }

        private void removeUpdates()
        {
            this.client.removeLocationUpdates(this.locationCallback)
                    .addOnSuccessListener(new OnSuccessListener<Void>()
                    {
                        @Override
                        public void onSuccess(Void aVoid)
                        {
                            Log.v("LocationClient.Google", "remove - onConnectionSuccess");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener()
                    {
                        @Override
                        public void onFailure(Exception e)
                        {
                            Log.v("LocationClient.Google", "remove - onConnectionFailed", e);
                        }
                    });
        }

        @SuppressLint({"MissingPermission"})
        private void requestUpdates()
        {
            UpdatablesSet updatables = new UpdatablesSet();

            Collection<LocationManager.Condition> conditions = this.manager.getConditions();

            // With no conditions the permission check is skipped by short-circuit and updatables
            // stays empty, so the observer ends up registered nowhere.
            if((!conditions.isEmpty() && this.permission.execute(updatables)))
            {
                // Each value starts at the loosest setting and is lowered by every condition, so
                // the request covers the most demanding one. For example, intervals of 5000 and
                // 20000 give an interval of 5000.
                long minTime = Integer.MAX_VALUE;
                long maxTime = Integer.MAX_VALUE;
                float minDistance = Float.MAX_VALUE;
                int priority = LocationRequest.PRIORITY_NO_POWER;

                for(LocationManager.Condition condition : conditions)
                {
                    minTime = Math.min(condition.getIntervalMillis(), minTime);
                    maxTime = Math.min(condition.getMinIntervalMillis(), maxTime);
                    minDistance = Math.min(condition.getMinAccuracy(), minDistance);
                    // LocationRequest priority constants are lower for higher accuracy, so the
                    // minimum rank picks the most accurate priority asked for.
                    priority = Math.min(condition.getRank(), priority);
                }

                LocationRequest request = LocationRequest.create()
                        .setInterval(minTime)
                        .setFastestInterval(maxTime)
                        .setSmallestDisplacement(minDistance)
                        .setPriority(priority);

                // Callbacks are delivered on the main looper, so onLocationResult runs on the main
                // thread.
                this.client.requestLocationUpdates(request, this.locationCallback, Looper.getMainLooper())
                        .addOnSuccessListener(new OnSuccessListener<Void>()
                        {
                            @Override
                            public void onSuccess(Void aVoid)
                            {
                                Log.v("LocationClient.Google", "request - onConnectionSuccess");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener()
                        {
                            @Override
                            public void onFailure(Exception e)
                            {
                                Log.v("LocationClient.Google", "request - onConnectionFailed", e);
                            }
                        });
            }

            // Removing first keeps the observer from being added to the same manager twice across
            // repeated requests.
            this.updateObserver.removeFromAllUpdateManagers();

            for(UpdatingType updatable : updatables)
            {
                updatable.getUpdateManager().add(this.updateObserver);
            }
        }

        public boolean isFixed()
        {
            return false;
        }

        public void refresh()
        {
            // Removing before requesting again lets a changed set of conditions take effect.
            // Removal is asynchronous and its outcome is only logged.
            this.removeUpdates();
            this.startIfActive();
        }

        public void stop()
        {
            // Undoes everything this provider set up: location updates, the refresh observer and
            // the lifecycle listener, so later activity starts no longer reach it.
            this.removeUpdates();
            this.updateObserver.removeFromAllUpdateManagers();
            ActivityLifecycleHub.getInstance().removeListener(this);
        }

        public Location getLocation()
        {
            return this.location;
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {

        }

        public void onCreate(DelegateActivity activity)
        {

        }

        public void onDestroy(DelegateActivity activity)
        {

        }

        public void onPause(DelegateActivity activity)
        {

        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
        {

        }

        public void onResume(DelegateActivity activity)
        {

        }

        public void onStart(DelegateActivity activity)
        {
            // Each started activity adds one; updates begin when an activity starts while
            // conditions exist.
            this.startedCount++;
            this.started = true;
            this.startIfActive();
        }

        public void onStop(DelegateActivity activity)
        {
            // The next activity starts before the last one stops, so updates stop only with the last.
            this.startedCount = Math.max(0, this.startedCount - 1);
            this.started = this.startedCount > 0;
            if(!this.started) this.removeUpdates();
        }
    }

    /**
     * Returns the location it was built with and ignores refresh and stop.
     */
    class FixedLocationProvider implements LocationProvider
    {
        private final Location location;

        public FixedLocationProvider(Location location)
        {
            this.location = location;
        }

        public boolean isFixed()
        {
            return true;
        }

        public void refresh()
        {

        }

        public void stop()
        {

        }

        public Location getLocation()
        {
            return this.location;
        }
    }
}
