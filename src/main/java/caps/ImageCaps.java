package caps;

import org.json.JSONObject;

/**
 * The stretch caps that a bundled image entry declares under "caps", kept as given.
 */
public final class ImageCaps {
    private final JSONObject caps;

    public ImageCaps(JSONObject caps) {
        this.caps = caps;
    }

    @Override
    public String toString() {
        return String.valueOf(caps);
    }
}
