/*
 * Describes where one image in an image set comes from, in three kinds: a file named inside a
 * media item, a local Uri, and a remote URL. Each kind turns itself into compact JSON, detailed
 * JSON and a JavaScript object, and answers the mode, caps, ratio and selection queries. The two
 * non-bundled kinds answer with null or AspectRatio.None. parse goes the other way and picks the
 * kind from the key a manifest entry holds, checking "image" first, then "uri", then "url".
 */
package cynelia.com.occasio.io.types.data.individual.image;

import android.net.Uri;

import cynelia.com.occasio.io.types.data.media.MediaItem;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import caps.ImageCaps;
import ratios.AspectRatio;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImageSource {

    public abstract Uri getUri();

    public abstract JSONObject toJson() throws JSONException;

    public abstract String getSource();
    public abstract BundledImageSource.ImageMode getMode();
    public abstract ImageCaps getCaps();
    public abstract AspectRatio getRatio();
    public abstract java.lang.Boolean isSelected();

    public abstract boolean isLocal();

    public abstract JavaScriptValue toJavaScriptValue();

    public abstract JSONObject toDetailedJson() throws JSONException;

    /**
     * A file stored in a media item and located by its file name; its uri is derived from the item
     * on each request.
     */
    public static class BundledImageSource extends ImageSource {
        private final MediaItem mediaItem;
        private final String fileName;
        private final ImageMode mode;
        private final ImageCaps caps;
        private final AspectRatio ratio;
        private final Boolean selected;

        public enum ImageMode {
            Normal(),
            Tile(),
            Stretch();
        }

        public BundledImageSource(MediaItem mediaItem, String fileName, ImageMode mode, AspectRatio ratio, Boolean selected, ImageCaps caps) {
            this.mediaItem = mediaItem;
            this.fileName = fileName;
            this.mode = mode;
            this.ratio = ratio;
            this.selected = selected;
            this.caps = caps;
        }

        @Override
        public Uri getUri() {
            // Not cached, so it follows whatever uri mediaItem gives for the name at call time.
            return this.mediaItem.getUri(fileName);
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // Only the file name is written, so mode, caps, ratio and selection are lost in this
            // form. parse then restores Normal mode, no caps, the ratio for 0 and no selection.
            JSONObject object = new JSONObject();

            object.put("image", fileName);
            return object;
        }

        @Override
        public String getSource() {
            return this.mediaItem.readText(fileName);
        }

        @Override
        public BundledImageSource.ImageMode getMode() {
            return mode;
        }

        @Override
        public ImageCaps getCaps() {
            return caps;
        }

        @Override
        public AspectRatio getRatio() {
            return ratio;
        }

        @Override
        public Boolean isSelected() { return selected; }

        @Override
        public boolean isLocal() {
            // Returns false, leaving UriImageSource as the only kind that reports local.
            return false;
        }

        @Override
        public JavaScriptValue toJavaScriptValue() {
            Map<java.lang.String, Object> source_values = new HashMap<>();
            // Exposed under "image", the key that EmbeddedImage's JavaScript constructor reads.
            source_values.put("image", JavaScriptValueFactory.create(fileName));
            return JavaScriptValueFactory.create(source_values);
        }

        @Override
        public JSONObject toDetailedJson() throws JSONException {
            // Adds ratio and selection but still leaves out mode and caps. A null selected makes
            // put remove the key.
            JSONObject object = new JSONObject();
            object.put("image", fileName);
            object.put("ratio", ratio);
            object.put("selected", selected);
            return object;
        }
    }


    /**
     * A local uri, and the only kind whose isLocal is true.
     */
    public static class UriImageSource extends ImageSource {
        private final Uri uri;

        public UriImageSource(Uri uri) {
            this.uri = uri;
        }

        @Override
        public Uri getUri() {
            return this.uri;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            // Written under "uri", which parse and the embedded JSON constructor read back as a
            // UriImageSource.
            object.put("uri", uri.toString());
            return object;
        }

        @Override
        public java.lang.String getSource() {
            return this.uri.toString();
        }

        @Override
        public BundledImageSource.ImageMode getMode() {
            return null;
        }

        @Override
        public ImageCaps getCaps() {
            return null;
        }

        @Override
        public AspectRatio getRatio() {
            return AspectRatio.None;
        }

        @Override
        public Boolean isSelected() {
            return null;
        }

        @Override
        public boolean isLocal() {
            return true;
        }

        @Override
        public JavaScriptValue toJavaScriptValue() {
            Map<java.lang.String, Object> source_values = new HashMap<>();
            // Also exposed under "image", so EmbeddedImage's JavaScript constructor reads it back
            // as a UriImageSource through Uri.parse.
            source_values.put("image", JavaScriptValueFactory.create(uri.toString()));
            return JavaScriptValueFactory.create(source_values);
        }

        @Override
        public JSONObject toDetailedJson() {
            // The local URI is left out of the detailed form.
            JSONObject object = new JSONObject();
            return object;
        }
    }


    public static class UrlImageSource extends ImageSource {
        private final java.lang.String url;

        public UrlImageSource(java.lang.String url) {
            this.url = url;
        }

        @Override
        public Uri getUri() {
            // A remote URL has no Uri form here, so callers that need one must check for null.
            return null;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("url", url);
            return object;
        }

        @Override
        public java.lang.String getSource() {
            return this.url;
        }

        @Override
        public BundledImageSource.ImageMode getMode() {
            return null;
        }

        @Override
        public ImageCaps getCaps() {
            return null;
        }

        @Override
        public AspectRatio getRatio() {
            return AspectRatio.None;
        }

        @Override
        public Boolean isSelected() {
            return null;
        }

        @Override
        public boolean isLocal() {
            return false;
        }

        @Override
        public JavaScriptValue toJavaScriptValue() {
            Map<java.lang.String, Object> source_values = new HashMap<>();
            // Exposed under "url", matching the first key the JavaScript constructor checks.
            source_values.put("url", JavaScriptValueFactory.create(url));
            return JavaScriptValueFactory.create(source_values);
        }

        @Override
        public JSONObject toDetailedJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("url", url);
            return object;
        }
    }

    public static ImageSource parse(MediaItem mediaItem, JSONObject data) {
        // The "image" key wins, so an entry holding both "image" and "uri" becomes a bundled
        // source.
        java.lang.String image = data.optString("image", null);
        if (image != null) {
            java.lang.String modeString = data.optString("mode");
            BundledImageSource.ImageMode mode;
            // optString gives "" when "mode" is absent, which falls to the default. Any unknown
            // word, say "center", also becomes Normal.
            switch (modeString) {
                case "tile":
                    mode = BundledImageSource.ImageMode.Tile;
                    break;
                case "stretch":
                    mode = BundledImageSource.ImageMode.Stretch;
                    break;
                case "normal":
                default:
                    mode = BundledImageSource.ImageMode.Normal;
                    break;
            }

            ImageCaps caps = null;
            if (data.has("caps")) {
                caps = new ImageCaps(data.optJSONObject("caps"));
            }

            // A missing ratio reads as 0 before it is mapped through AspectRatio.fromValue.
            int ratioInt = data.optInt("ratio", 0);
            AspectRatio ratio = AspectRatio.fromValue(ratioInt);

            // opt returns null when the key is absent, leaving the selection unset. A value that
            // is not a boolean fails this cast with ClassCastException.
            Boolean selected = (Boolean) data.opt("selected");

            return new BundledImageSource(mediaItem, image, mode, ratio, selected, caps);
        } else {
            Uri uri = null;
            if (data.optString("uri", null) != null) {
                uri = Uri.parse(data.optString("uri"));
            }
            // uri stays null only when there is no "uri" string, and then "url" is tried. An entry
            // with none of the three keys throws.
            if (uri == null) {
                java.lang.String url = data.optString("url", null);
                if (url != null) {
                    return new UrlImageSource(url);
                }
                throw new RuntimeException();
            }
            return new UriImageSource(uri);
        }
    }
}
