package imagesets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cynelia.com.occasio.io.types.data.individual.image.ImageSource;
import cynelia.com.occasio.io.types.data.media.MediaItem;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.loaders.LoadCallback;
import cynelia.com.occasio.loaders.Request;
import focus.FocalArea;
import storage.Directories;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sources of one image (a selected and an unselected variant, or just one) with an optional
 * focal area. A media item's manifest holds it as {"images":[entry, …], "focal_area"?: {…}}, each
 * entry read by ImageSource.parse.
 */
public class ImageSet {
    private static final String ASSET_PATH = "/android_asset/";
    private static final ExecutorService LOADER = Executors.newCachedThreadPool();

    private final ImageSource[] imageSources;
    private final FocalArea focalArea;

    public ImageSet(ImageSource imageSource) {
        this(new ImageSource[]{imageSource}, null);
    }

    public ImageSet(ImageSource[] imageSources) {
        this(imageSources, null);
    }

    public ImageSet(ImageSource[] imageSources, FocalArea focalArea) {
        this.imageSources = imageSources != null ? imageSources : new ImageSource[0];
        this.focalArea = focalArea;
    }

    public ImageSet(MediaItem mediaItem, JSONObject manifest) {
        JSONArray images = manifest.optJSONArray("images");
        List<ImageSource> sources = new ArrayList<>();
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject entry = images.optJSONObject(i);
            if (entry != null) {
                sources.add(ImageSource.parse(mediaItem, entry));
            }
        }
        JSONObject area = manifest.optJSONObject("focal_area");
        this.imageSources = sources.toArray(new ImageSource[0]);
        this.focalArea = area != null ? new FocalArea(area) : null;
    }

    /**
     * The image's name for a reader: its first source, or null when it has none.
     */
    public String getLabel() {
        return imageSources.length > 0 ? imageSources[0].getSource() : null;
    }

    public ImageSource[] getImageSources() {
        return imageSources;
    }

    public boolean hasLocalImages() {
        for (ImageSource source : imageSources) {
            if (source.isLocal()) return true;
        }
        return false;
    }

    public JSONArray toJsonArray() throws JSONException {
        JSONArray array = new JSONArray();
        for (ImageSource source : imageSources) {
            array.put(source.toJson());
        }
        return array;
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject().put("images", toJsonArray());
            if (focalArea != null) json.put("focal_area", focalArea.toJson());
            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public JavaScriptValue toJavaScriptValue() {
        List<JavaScriptValue> images = new ArrayList<>();
        for (ImageSource source : imageSources) {
            images.add(source.toJavaScriptValue());
        }
        Map<String, Object> values = new HashMap<>();
        values.put("images", JavaScriptValueFactory.create(images));
        return JavaScriptValueFactory.create(values);
    }

    /**
     * A lone source serves every variant; otherwise the first source whose selected flag is the
     * variant, or the first source for a null variant.
     */
    public ImageSource getImageSource(Boolean variant) {
        if (imageSources.length == 0) return null;
        if (variant == null || imageSources.length == 1) return imageSources[0];
        for (ImageSource source : imageSources) {
            if (variant.equals(source.isSelected()) || (!variant && source.isSelected() == null)) return source;
        }
        return null;
    }

    /**
     * Decodes the variant's image on the calling thread.
     *
     * @return the bitmap, or null when there is no such source or it can't be read
     */
    public Bitmap load(Boolean variant) {
        ImageSource source = getImageSource(variant);
        if (source == null) return null;
        try (InputStream stream = open(source)) {
            return stream != null ? BitmapFactory.decodeStream(stream) : null;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Decodes the variant's image off the main thread and hands it to the callback on the main
     * thread as a drawable; a tiled source repeats across the drawable's bounds.
     */
    public Request load(Boolean variant, Resources resources, Request.Callback<Drawable> callback) {
        ImageSource source = getImageSource(variant);
        Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            Bitmap bitmap = load(variant);
            main.post(() -> {
                if (bitmap == null) {
                    callback.handleFailure();
                    return;
                }
                BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                if (source.getMode() == ImageSource.BundledImageSource.ImageMode.Tile) {
                    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                callback.handleSuccess(drawable);
            });
        });
        return callback;
    }

    public Request loadDrawable(Boolean variant, Resources resources, Request.Callback<Drawable> callback) {
        return load(variant, resources, callback);
    }

    /**
     * Loads the variant into the view: a repeating image as its background, so it covers the view,
     * any other as its image.
     */
    public Request loadInto(Boolean variant, ImageView view, LoadCallback callback) {
        return load(variant, view.getResources(), new Request.Callback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                if (((BitmapDrawable) result).getTileModeX() == Shader.TileMode.REPEAT) {
                    view.setBackground(result);
                } else {
                    view.setImageDrawable(result);
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            protected void onCancelled() {
                callback.onCancelled();
            }
        });
    }

    private static InputStream open(ImageSource source) throws IOException {
        Uri uri = source.getUri();
        if (uri == null) return new URL(source.getSource()).openStream();
        Context context = Directories.context();
        String path = uri.getPath();
        if ("file".equals(uri.getScheme()) && path != null && path.startsWith(ASSET_PATH)) {
            return context.getAssets().open(path.substring(ASSET_PATH.length()));
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
