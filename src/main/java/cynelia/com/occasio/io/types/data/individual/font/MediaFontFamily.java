/*
 * Builds at most one family object per media id and keeps it in a static map. Each family reads
 * the "fonts" object from its media item's manifest into a name-to-value map, and getTypeface
 * loads the mapped value through the media item on first use. Loaded Typefaces are cached by that
 * mapped value.
 */
package cynelia.com.occasio.io.types.data.individual.font;

import android.graphics.Typeface;

import cynelia.com.occasio.io.types.data.media.MediaItem;
import cynelia.com.occasio.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import storage.MediaLoader;

public class MediaFontFamily {
    private static HashMap<String, MediaFontFamily> instances = new HashMap<String, MediaFontFamily>();
    private MediaItem mediaItem;
    private Map<String, String> fontNames;
    private Map<String, Typeface> typefaces;
    public static MediaFontFamily forMediaId(String mediaId) {
        // A family whose manifest failed to parse is stored as null, so later calls return null
        // without retrying; a missing media item is not stored and is looked up again on each
        // call.
        if (instances.containsKey(mediaId))
            return instances.get(mediaId);
        MediaItem mediaItem = MediaLoader.loadMediaItem(mediaId);
        if (mediaItem == null)
            return null;
        MediaFontFamily mediaFamily = null;
        try {
            mediaFamily = new MediaFontFamily(mediaItem);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        instances.put(mediaId, mediaFamily);
        return mediaFamily;
    }
    private MediaFontFamily(MediaItem mediaItem) throws JSONException {
        super();
        this.mediaItem = mediaItem;
        this.fontNames = new HashMap<String, String>();
        this.typefaces = new HashMap<String, Typeface>();
        JSONObject manifest = mediaItem.getManifest();
        // With no manifest, fontNames stays empty and every getTypeface call returns null; a
        // manifest without a "fonts" object throws JSONException instead.
        if (manifest == null)
            return;
        JSONObject fontNamesJson = manifest.getJSONObject("fonts");
        this.fontNames = JsonUtils.toMap(fontNamesJson);
    }
    public Typeface getTypeface(String name) {
        if (!this.fontNames.containsKey(name))
            return null;
        // Two names mapped to the same value share one Typeface; a null load is not cached and is
        // attempted again on the next call.
        if (this.typefaces.containsKey(this.fontNames.get(name)))
            return this.typefaces.get(this.fontNames.get(name));
        Typeface typeface = this.mediaItem.loadTypeface(this.fontNames.get(name));
        if (typeface != null)
            this.typefaces.put(this.fontNames.get(name), typeface);
        return typeface;
    }
}
