package location;

import cynelia.com.occasio.utils.LocationManager;
import cynelia.com.occasio.utils.LocationReporter;

/**
 * The app's background location tracking. Once the permission request is over, the app's location
 * updates run through {@link LocationManager}'s device provider, and the location reporter takes
 * the fixes, with no map open.
 */
public class LocationTracker {
    private static final LocationTracker INSTANCE = new LocationTracker();

    public static LocationTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The device provider asks for updates again, now with what the request granted.
     */
    public void finishPermissionRequest() {
        LocationManager.getInstance().refresh();
    }

    /**
     * The location reporter's condition keeps the updates running while an activity is started.
     */
    public void startUpdates() {
        LocationReporter.getInstance();
    }
}
