// Stand-in: the app's background location tracker, a device part that is not rebuilt. The app tells
// it when a permission request is over and when to start; there is no tracking behind it.
package location;

public class LocationTracker {
    private static final LocationTracker INSTANCE = new LocationTracker();

    public static LocationTracker getInstance() {
        return INSTANCE;
    }

    public void finishPermissionRequest() {
    }

    public void startUpdates() {
    }
}
