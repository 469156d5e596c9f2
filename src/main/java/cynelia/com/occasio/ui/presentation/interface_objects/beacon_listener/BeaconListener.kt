package cynelia.com.occasio.ui.presentation.interface_objects.beacon_listener

import beacon.scanner.BeaconScanner
import cynelia.com.occasio.region.beacon.manager.Beacon
import cynelia.com.occasio.ui.presentation.interface_objects.Object
import cynelia.com.occasio.ui.presentation.interface_objects.Parent

/**
 * Listens for the beacons that match its "beacon" pattern and runs its "enter" actions for each
 * one that the device reports. Without a pattern it listens for nothing.
 */
class BeaconListener(parent: Parent?, properties: BeaconListenerProperties) :
    Object<BeaconListenerProperties>(parent, properties), BeaconScanner.Listener {

    init {
        (properties.mBeacon.asObject() as? cynelia.com.occasio.io.types.data.individual.BeaconSet)?.let {
            BeaconScanner.getInstance().startScanning(it, this)
        }
    }

    override fun onBeaconFound(beacon: Beacon) {
        properties.performAction(this, "enter")
    }
}
