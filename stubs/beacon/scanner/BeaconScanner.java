// Stand-in: the device's iBeacon scanner (Bluetooth radio), which is not rebuilt. Nothing is
// scanned: a beacon that the device sees is handed in through report, and one that it no longer
// sees through reportLost; each listener whose matcher matches it is told.
package beacon.scanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import beacon.region.matching.BeaconMatcher;
import cynelia.com.occasio.region.beacon.manager.Beacon;

public final class BeaconScanner {
    public interface Listener {
        void onBeaconFound(Beacon beacon);

        void onBeaconLost(Beacon beacon, int maxRssi);
    }

    private static final BeaconScanner INSTANCE = new BeaconScanner();
    private final Map<Listener, BeaconMatcher> listeners = new LinkedHashMap<>();

    public static BeaconScanner getInstance() {
        return INSTANCE;
    }

    public synchronized void startScanning(BeaconMatcher matcher, Listener listener) {
        listeners.put(listener, matcher);
    }

    public synchronized void stopScanning(Listener listener) {
        listeners.remove(listener);
    }

    /** The device saw this beacon. */
    public void report(Beacon beacon) {
        for (Listener listener : matching(beacon)) listener.onBeaconFound(beacon);
    }

    /** The device no longer sees this beacon; maxRssi is the strongest signal it had from it. */
    public void reportLost(Beacon beacon, int maxRssi) {
        for (Listener listener : matching(beacon)) listener.onBeaconLost(beacon, maxRssi);
    }

    private List<Listener> matching(Beacon beacon) {
        List<Listener> matching = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Listener, BeaconMatcher> entry : listeners.entrySet()) {
                if (entry.getValue().matches(beacon)) matching.add(entry.getKey());
            }
        }
        return matching;
    }
}
