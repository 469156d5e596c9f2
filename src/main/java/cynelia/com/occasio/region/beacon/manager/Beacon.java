/*
 * Holds one seen beacon's identity: a UUID string plus its major and minor numbers. These are set
 * once in the constructor and only read afterwards.
 */
package cynelia.com.occasio.region.beacon.manager;

/**
 * An iBeacon seen by the device.
 */
public class Beacon {
    private final String uuid;
    private final int major;
    private final int minor;

    public Beacon(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
