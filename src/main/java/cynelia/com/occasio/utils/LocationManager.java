package cynelia.com.occasio.utils;

import com.google.android.gms.location.LocationRequest;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.update_notifications.DetailedObserver;
import cynelia.com.occasio.update_notifications.DetailedUpdateManager;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Publisher which delivers the fixed or device location to the listeners
 * <p>
 * Based on the updateManager class. Only one location source is used at a time.
 */
public class LocationManager extends DetailedUpdateManager<Location, LocationManager.Condition> {

    private static LocationManager instance;

    /**
     * Starts on the device location provider; setLocation switches between sources.
     */
    private LocationProvider state = new LocationProvider.GoogleLocationProvider(this);

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    @Override
    public void add(DetailedObserver<Location, Condition> updateObserver, Condition condition) {
        super.add(updateObserver, condition);
        // The provider is refreshed whenever the set of observers changes.
        state.refresh();
    }

    /**
     * Asks the location source again, as after a permission was granted.
     */
    public void refresh() {
        state.refresh();
    }

    @SuppressWarnings({"UnusedReturnValue", "WeakerAccess"})
    public Location getLocation() {
        return state.getLocation();
    }

    @Override
    protected boolean meetsCondition(Condition condition, Location location) {
        // Has a side effect: an accepted location is recorded in the condition. While a fixed
        // location is in use, every condition accepts without throttling.
        return condition.tryAccept(location, state.isFixed());
    }

    @SuppressWarnings("WeakerAccess")
    public void setLocation(Location fixedLocation) {
        if (fixedLocation != null) {
            // Switch to the fixed location
            state.stop();
            // The previous provider is stopped first; the fixed location is then posted to all
            // observers at once.
            state = new LocationProvider.FixedLocationProvider(fixedLocation);
            postUpdate(fixedLocation);
        } else if (!(state instanceof LocationProvider.GoogleLocationProvider)) {
            // Switch back to the device location provider
            state.stop();
            // Only switches back when a fixed location was in use, so a repeated null call keeps
            // the running provider. No update is posted on this switch.
            state = new LocationProvider.GoogleLocationProvider(this);
        }
    }

    @Override
    public void postUpdate(@SuppressWarnings("SameParameterValue") Location location) {
        super.postUpdate(location);
    }

    @Override
    public <S extends DetailedObserver<Location, Condition>> void remove(S observer) {
        super.remove(observer);
        state.refresh();
    }

    @Override
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public Collection<Condition> getConditions() {
        return super.getConditions();
    }

    /**
     * Base class for defining location update conditions
     */
    public static abstract class Condition {
        /**
         * Returns the interval of this condition
         *
         * @return interval in milliseconds
         */
        public abstract long getIntervalMillis();

        /**
         * Returns the priority value of this condition
         *
         * @return priority value for this location condition
         */
        public abstract int getRank();

        /**
         * Returns the minimum update interval
         *
         * @return interval in milliseconds
         */
        public abstract long getMinIntervalMillis();

        /**
         * Returns the distance below which a location counts as the same as the last accepted one
         *
         * @return minimum accuracy
         */
        public abstract float getMinAccuracy();

        private static boolean bothNonNull(Location left, Location right) {
            return left != null && right != null;
        }

        private static boolean bothNull(Location left, Location right) {
            return left == null && right == null;
        }

        private Location lastLocation = null;
        /**
         * Zero means the first location is never held back by the interval check with a real
         * clock.
         */
        private long lastAcceptedMillis = 0L;

        /**
         * Private, so only the nested condition classes can extend it.
         */
        private Condition() {}

        /**
         * Checks if the Location is in the same place as the last accepted location
         * @param other The location to compare to
         * @return True if both are the same
         */
        private boolean matchesLastLocation(Location other) {
            // Two null locations count as the same, so a null is throttled when the last one was
            // null too; a first non-null location never matches.
            return bothNull(lastLocation, other) || bothNonNull(lastLocation, other) && isSameOrNear(lastLocation, other, getMinAccuracy());
        }

        /**
         * @param one first location to compare
         * @param other second location to compare
         * @param minimumAccuracy accuracy required
         * @return true if either same coordinates or if within the minimum distance
         */
        private static boolean isSameOrNear(Location one, Location other, float minimumAccuracy) {
            return isSameCoordinates(one, other) || isWithinDistance(one, other, minimumAccuracy);
        }


        /**
         * Does a minimum check, if whether or not to process the location or not
         * @param location The location to compare to
         * @param millis the current time in milliseconds
         * @return true if the minimum interval has not passed or the location has not changed
         */
        private boolean isThrottled(Location location, @SuppressWarnings("SameParameterValue") long millis) {
            // Example with CoarseCondition: accepted at t=1000 ms, a location at t=8000 ms is held
            // back because it is below 11000; at t=12000 ms it passes only if it is at least 5
            // away from the last accepted one.
            return millis < (lastAcceptedMillis + getMinIntervalMillis()) || matchesLastLocation(location);
        }

        /**
         * Decides whether a location update is passed on to the observer of this condition
         *
         * @param location location to try and accept moving forward
         * @return true if this is should be accepted
         */
        private boolean tryAccept(Location location, boolean atLeastAsGoodAs) {
            long now = System.currentTimeMillis();
            // A true flag skips all throttling; any accepted location resets both the last
            // location and the time.
            if (atLeastAsGoodAs || !isThrottled(location, now)) {
                recordLocation(location, now);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Compares the coordinates of two locations
         *
         * @param one first location to compare
         * @param other second location to compare
         * @return true if both lat and lng are the same
         */
        private static boolean isSameCoordinates(Location one, Location other) {
            return one.getLatitude() == other.getLatitude() && one.getLongitude() == other.getLongitude();
        }

        /**
         * @param accuracy distance required
         * @return true if the locations are closer than the given distance
         */
        private static boolean isWithinDistance(Location one, Location other, float accuracy) {
            // Strict comparison: a location exactly the minimum accuracy away does not count as
            // near. With a minimum of 0 this is never true.
            return one.distanceTo(other) < accuracy;
        }

        /**
         * Returns the last accepted location, or else the manager's current location
         * @return the location
         */
        public Location getLastLocation() {
            if (lastLocation != null) return lastLocation;
            Location result = LocationManager.getInstance().getLocation();
            // Recording the fallback also restarts the interval, so a location arriving within the
            // minimum interval is held back.
            if (result != null) recordLocation(result, System.currentTimeMillis());
            return result;
        }

        protected void recordLocation(Location location, long time) {
            lastLocation = location;
            lastAcceptedMillis = time;
        }

        /**
         * Coarse location condition with a 30 second interval
         */
        public static class CoarseCondition extends Condition {
            @Override
            public long getIntervalMillis() {
                return TimeUnit.SECONDS.toMillis(30);
            }

            @Override
            public int getRank() {
                return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            }

            @Override
            public long getMinIntervalMillis() {
                return TimeUnit.SECONDS.toMillis(10);
            }

            @Override
            public float getMinAccuracy() {
                return 5;
            }
        }

        /**
         * Configured location condition
         * Its minimum accuracy comes from the global properties
         */
        public static class ConfiguredCondition extends Condition {
            @Override
            public long getIntervalMillis() {
                return TimeUnit.MINUTES.toMillis(1);
            }

            @Override
            public int getRank() {
                return LocationRequest.PRIORITY_NO_POWER;
            }

            @Override
            public long getMinIntervalMillis() {
                return TimeUnit.SECONDS.toMillis(10);
            }

            @Override
            public float getMinAccuracy() {
                // Read on every check, so a change to the global properties applies from the next
                // location on.
                return BaseOccasioApplication.getGlobalProperties().getLocationAccuracy();
            }
        }

        /**
         * Immediate location condition
         * Short interval and no throttling by time or distance
         */
        public static class ImmediateCondition extends Condition {
            @Override
            public long getIntervalMillis() {
                return TimeUnit.SECONDS.toMillis(2);
            }

            @Override
            public int getRank() {
                return LocationRequest.PRIORITY_HIGH_ACCURACY;
            }

            @Override
            public long getMinIntervalMillis() {
                // With zero interval and zero accuracy, only a repeat of the exact coordinates, or
                // null after null, is throttled.
                return 0L;
            }

            @Override
            public float getMinAccuracy() {
                return 0;
            }
        }

    }
}
