/*
 * Singleton that listens to LocationManager under a ConfiguredCondition and reports each non-null
 * location inside the configured region through APILocation. After a report it saves the report
 * time in shared preferences under "latest_reported_tstamp" and notifies its own UpdateManager.
 * The constructor reloads that time, so latestReported survives restarts. It also forwards
 * analytics events to each sink in its list, which holds one Firebase sink, and records one-off
 * HTTP metrics with Firebase Performance.
 */
package cynelia.com.occasio.utils;

import android.content.SharedPreferences;
import android.os.Bundle;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.api.retrofit.requests.APILocation;
import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.data.individual.Region;
import cynelia.com.occasio.io.types.data.individual.TStamp;
import cynelia.com.occasio.update_notifications.DetailedObserver;
import cynelia.com.occasio.update_notifications.UpdateManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public class LocationReporter {
    /**
     * Event param, that pairs a {@link String} key with a {@link PrimitiveWrapper}, as used by {@link #logEvent}
     */
    public static class EventParam {
        private final String name;
        private final PrimitiveWrapper value;

        public EventParam(String name, PrimitiveWrapper value) {
            this.name = name;
            this.value = value;
        }

        private String getName() {
            return name;
        }

        private PrimitiveWrapper getValue() {
            return value;
        }

        @Override
        public String toString() {
            // A null wrapper prints as "null"; for example name "id" wrapping 3 gives "(id:3)".
            return '(' + name + ':' + (value != null ? value.getValue() : null) + ')';
        }
    }

    private static LocationReporter instance;
    /**
     * Observers of this manager learn when a newer report time has been saved.
     */
    private UpdateManager manager = new UpdateManager();

    private abstract static class AnalyticsSink {
        /**
         * For example tag "Main Screen" and message "Open Menu" become "main_screen_open_menu".
         */
        protected String buildEventName(String tag, String message) {
            // Event names are lowercase with words separated by underscores
            return (tag + "_" + message).toLowerCase().replace(' ', '_');
        }

        public abstract void send(String tag, String message, EventParam... params);
        public abstract void flush();

        private static class FirebaseSink extends AnalyticsSink {
            /**
             * The analytics instance is fetched when the sink is constructed, so the application
             * context must already be available.
             */
            private final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(BaseOccasioApplication.getContext());

            @Override
            public void send(String tag, String message, EventParam... params) {
                String firebaseMessage = buildEventName(tag, message);
                Bundle bundle = new Bundle();
                // Params whose wrapper is null are skipped; Integer, Double, Float and Long keep
                // their numeric type, and any other value, such as a Short 5, is stored as the
                // string "5".
                for (EventParam param : params) {
                    PrimitiveWrapper value = param.getValue();
                    if (value != null) {
                        if (value.getValue() instanceof Integer) {
                            bundle.putInt(param.getName(), ((Number)value.getValue()).intValue());
                        } else if (value.getValue() instanceof Double) {
                            bundle.putDouble(param.getName(), ((Number)value.getValue()).doubleValue());
                        } else if (value.getValue() instanceof Float) {
                            bundle.putFloat(param.getName(), ((Number)value.getValue()).floatValue());
                        } else if (value.getValue() instanceof Long) {
                            bundle.putLong(param.getName(), ((Number)value.getValue()).longValue());
                        } else {
                            bundle.putString(param.getName(), String.valueOf(value.getValue()));
                        }
                    }
                }
                analytics.logEvent(firebaseMessage, bundle);
            }

            @Override
            public void flush() {

            }
        }
    }

    private final DetailedObserver<Location, LocationManager.Condition> locationObserver = new DetailedObserver<Location, LocationManager.Condition>() {
        @Override
        protected void update(Location object) {
            if (object != null) {
                Region region = BaseOccasioApplication.getGlobalProperties().getRegion();
                // With no region set, or a location outside it, nothing is reported, saved or
                // notified.
                if (region != null && region.containsUtilLocation(object)) {
                    // The timestamp check below only decides whether the time is saved and
                    // listeners are notified; it does not hold back this report.
                    APILocation.sendLocationReport(object);

                    Date now = new Date();

                    TStamp time = new TStamp(now.getTime());
                    if (latestReported != null) {
                        // A time in the same millisecond as the stored one, or earlier, returns
                        // without saving or notifying.
                        if (!(time.getMillis() > latestReported.getMillis())) {
                            // Not newer than the latest recorded report
                            return;
                        }
                        latestReported = time;
                    } else {
                        // No location sent before
                        latestReported = time;
                    }

                    SharedPreferences.Editor editor = BaseOccasioApplication.getSharedPreferences().edit();
                    // commit writes synchronously and returns whether it succeeded; listeners are
                    // notified only on success, while latestReported has already changed in
                    // memory.
                    if (editor.putLong("latest_reported_tstamp", latestReported.getMillis()).commit()) {
                        getUpdateManager().notifyUpdate();
                    }
                }
            }
        }
    };

    public UpdateManager getUpdateManager() {
        return manager;
    }

    /**
     * Logs any event to the appropriate sink
     * @param tag the tag for this event, usually the activity and category
     * @param message the name of this event, the message
     * @param params parameters to accompany this message
     */
    public void logEvent(String tag, String message, EventParam... params) {
        // Each event goes to every sink in list order.
        for (AnalyticsSink sink : sinks) {
            sink.send(tag, message, params);
        }
    }

    public void recordHttpMetric(String url, String method, int responseCode, Integer errorCode, String errorDetails) {
        // A null method is recorded as "GET".
        if (method == null) {
            method = "GET";
        }
        // NB remember to stop this!
        HttpMetric metric = FirebasePerformance.getInstance().newHttpMetric(url, method);
        metric.setHttpResponseCode(responseCode);
        if (errorCode != null) {
            metric.putAttribute("error_code", errorCode.toString());
        }
        if (errorDetails != null) {
            metric.putAttribute("error_description", errorDetails);
        }
        // Starting and stopping back to back sends the metric with the response code and
        // attributes set above.
        metric.start();
        metric.stop();
    }

    /**
     * Flushes all analytics sinks
     */
    public void flush() {
        for (AnalyticsSink sink : sinks) {
            sink.flush();
        }
    }

    /**
     * Time of the latest location report
     */
    public TStamp latestReported;

    /**
     * Fixed-size list built once in the constructor.
     */
    private final Collection<AnalyticsSink> sinks;

    private LocationReporter() {
        // The condition accepts an update only after at least 10 seconds and when the location
        // moved at least the configured accuracy, unless the location source is fixed.
        LocationManager.getInstance().add(locationObserver, new LocationManager.Condition.ConfiguredCondition());
        sinks = Arrays.asList(
                        new AnalyticsSink.FirebaseSink()
                        );

        SharedPreferences preferences = BaseOccasioApplication.getSharedPreferences();
        if (preferences.contains("latest_reported_tstamp")) {
            long millis = preferences.getLong("latest_reported_tstamp", 0L);
            // A stored value of 0 is treated as if no report had ever been made.
            if (millis != 0L) {
                latestReported = new TStamp(millis);
            } else {
                latestReported = null;
            }
        } else {
            latestReported = null;
        }
    }

    public static LocationReporter getInstance() {
        // Created on the first call; construction registers the observer and reads the saved
        // report time.
        if (instance == null) {
            instance = new LocationReporter();
        }
        return instance;
    }
}
