// Stand-in: the device's iBeacon scanner (Bluetooth radio), which is not rebuilt. Nothing is
// scanned: a beacon that the device sees is handed in through report, and each listener whose
// matcher matches it is told.
package beacon.scanner;

import java.util.LinkedHashMap;
import java.util.Map;

import beacon.region.matching.BeaconMatcher;
import cynelia.com.occasio.region.beacon.manager.Beacon;

public final class BeaconScanner {
    public interface Listener {
        void onBeaconFound(Beacon beacon);
    }

    private static final BeaconScanner INSTANCE = new BeaconScanner();
    private final Map<Listener, BeaconMatcher> listeners = new LinkedHashMap<>();

    public static BeaconScanner getInstance() {
        return INSTANCE;
    }

    public synchronized void startScanning(BeaconMatcher matcher, Listener listener) {
        listeners.put(listener, matcher);
    }

    /** The device saw this beacon. */
    public void report(Beacon beacon) {
        Map<Listener, BeaconMatcher> current;
        synchronized (this) {
            current = new LinkedHashMap<>(listeners);
        }
        for (Map.Entry<Listener, BeaconMatcher> entry : current.entrySet()) {
            if (entry.getValue().matches(beacon)) entry.getKey().onBeaconFound(beacon);
        }
    }
}
