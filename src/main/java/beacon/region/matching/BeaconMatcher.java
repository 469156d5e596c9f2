package beacon.region.matching;

import cynelia.com.occasio.region.beacon.manager.Beacon;

import java.util.UUID;

/**
 * A pattern that beacons are matched against.
 */
public interface BeaconMatcher {
    UUID toUuid();

    boolean matches(Beacon beacon);
}
