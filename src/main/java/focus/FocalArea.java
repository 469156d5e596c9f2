package focus;

import org.json.JSONObject;

/**
 * The part of an image to keep in view, as an image's "focal_area" gives it; kept as given so an
 * image set writes it back.
 */
public final class FocalArea {
    private final JSONObject area;

    public FocalArea(JSONObject area) {
        this.area = area;
    }

    public JSONObject toJson() {
        return area;
    }
}
