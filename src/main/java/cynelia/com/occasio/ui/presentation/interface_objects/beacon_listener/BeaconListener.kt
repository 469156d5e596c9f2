package cynelia.com.occasio.ui.presentation.interface_objects.beacon_listener

import beacon.scanner.BeaconScanner
import cynelia.com.occasio.api.retrofit.requests.region.APIBeaconPing
import cynelia.com.occasio.region.beacon.manager.Beacon
import cynelia.com.occasio.ui.FragmentLifecycle
import cynelia.com.occasio.ui.presentation.interface_objects.Object
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import java.util.Calendar

/**
 * Listens for the beacons that match its "beacon" pattern and runs its "enter" actions for each
 * one that the device reports. Without a pattern it listens for nothing. A beacon coming into range
 * is pinged to the API once, however many listeners see it, and again when it goes out of range.
 * One on a screen stops listening when the screen is destroyed.
 */
class BeaconListener(parent: Parent?, properties: BeaconListenerProperties) :
    Object<BeaconListenerProperties>(parent, properties), BeaconScanner.Listener {

    init {
        (properties.mBeacon.asObject() as? cynelia.com.occasio.io.types.data.individual.BeaconSet)?.let {
            BeaconScanner.getInstance().startScanning(it, this)
            // A screen's listener listens until its screen is destroyed.
            parent?.interfaceFragment?.registerMapInterface(object : FragmentLifecycle.MapInterface {
                override fun onDestroy() = BeaconScanner.getInstance().stopScanning(this@BeaconListener)
            })
        }
    }

    override fun onBeaconFound(beacon: Beacon) {
        properties.performAction(this, "enter")
        val key = key(beacon)
        if (inRange.containsKey(key)) return
        inRange[key] = null
        // The answer brings the ping's id, for the exit ping, and fires the region's notifications.
        APIBeaconPing.sendBeaconPingEntry(beacon, Calendar.getInstance()) { pingId, _ ->
            if (inRange.containsKey(key)) inRange[key] = pingId
        }
    }

    override fun onBeaconLost(beacon: Beacon, maxRssi: Int) {
        val pingId = inRange.remove(key(beacon)) ?: return
        APIBeaconPing.sendBeaconPingExit(pingId, maxRssi, Calendar.getInstance())
    }

    companion object {
        /** The beacons in range, with their entry ping's id once the API has answered. */
        private val inRange = mutableMapOf<String, Int?>()

        private fun key(beacon: Beacon) = "${beacon.uuid.uppercase()} ${beacon.major} ${beacon.minor}"
    }
}
