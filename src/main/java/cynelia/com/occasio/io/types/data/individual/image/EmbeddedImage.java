/*
 * Holds an image whose sources travel inside the value itself instead of through a stored media
 * item. It can be built from a JSON object, a JavaScript object or a single Uri, and each path
 * ends in one fixed ImageSet. Parceling and the primitive wrapper both emit that set's JSON as a
 * string, and the parcel creator feeds that string back through the JSON constructor.
 */
package cynelia.com.occasio.io.types.data.individual.image;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import focus.FocalArea;
import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.javascript.JavaScriptUtils;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.update_notifications.DefaultUpdatables;
import cynelia.com.occasio.update_notifications.IUpdatables;
import metadata.Metadata;
import imagesets.ImageSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmbeddedImage implements ImageDataType.Implementation<EmbeddedImage, PrimitiveWrapper.String> {
    /**
     * Any failure while reading, whether a JSON parse error or a CorruptPrimitive, is rethrown
     * unchecked, so a bad parcel stops unparceling instead of yielding a partial image.
     */
    public static final Parcelable.Creator<EmbeddedImage> CREATOR =
            new cynelia.com.occasio.io.types.Creator<EmbeddedImage>() {
                @Override
                public EmbeddedImage createFromParcel(Parcel in) {
                    try {
                        return new EmbeddedImage(new JSONObject(in.readString()));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public EmbeddedImage[] newArray(int size) {
                    return new EmbeddedImage[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Set once by whichever constructor ran; no method replaces it.
     */
    private final ImageSet imageSet;

    /**
     * The updatables argument is ignored because the set is already complete at construction.
     */
    @Override
    public ImageSet getImageSet(IUpdatables updatables) {
        return imageSet;
    }

    /**
     * Builds a fresh wrapper on every call from the set's current JSON, the same string
     * writeToParcel writes.
     */
    @Override
    public final PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(imageSet.toJson().toString());
    }

    //region Equality

    // Embedded images are never considered the same as another one.
    @Override
    public boolean isSameAs(EmbeddedImage something) {
        return false;
    } //endregion

    //region Metadata
    @Override
    public Metadata getMetadata() {
        // Embedded images carry no metadata, so callers of getMetadata get null here.
        return null;
    }
    //endregion

    //region JavaScriptValue
    @Override
    public JavaScriptValue createJavaScriptValue() {
        // Passing DefaultUpdatables has no effect, since getImageSet ignores its argument.
        return getImageSet(DefaultUpdatables.INSTANCE).toJavaScriptValue();
    } //endregion

    //region Parcelable
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(imageSet.toJson().toString());
    } //endregion

    //region ImageSet constructors

    public EmbeddedImage(JSONObject image) throws CorruptPrimitive, JSONException {
        // A missing or empty "images" array leaves imageSources null, unlike the JavaScript
        // constructor, which throws in that case. That null is handed to ImageSet as is.
        JSONArray images = image.optJSONArray("images");
        ImageSource[] imageSources = null;
        if(images != null && images.length() > 0) {
            int count = images.length();
            imageSources = new ImageSource[count];
            for (int i = 0; i < count; i++) {
                // An entry that is not a JSON object throws JSONException out of the constructor.
                final JSONObject src = images.getJSONObject(i);
                // "url" is checked before "image" and "uri", so an entry with both becomes a URL
                // source. One entry with none of them rejects the whole object.
                if (src.has("url")) {
                    imageSources[i] = new ImageSource.UrlImageSource(src.optString("url"));
                } else if (src.has("image")) {
                    imageSources[i] = new ImageSource.UriImageSource(Uri.parse(src.optString("image")));
                } else if (src.has("uri")) {
                    imageSources[i] = new ImageSource.UriImageSource(Uri.parse(src.optString("uri")));
                } else {
                    throw new CorruptPrimitive();
                }
            }
        }

        FocalArea focalArea = null;
        if (image.has("focal_area")) {
            // A malformed focal area is only printed, and the image is still built without a focal
            // area.
            try {
                focalArea = new FocalArea(image.getJSONObject("focal_area"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        imageSet = new ImageSet(imageSources, focalArea);
    }

    public EmbeddedImage(JavaScriptValue image) throws CorruptPrimitive {
        // Only the first entry of "images" is read and later entries are dropped. An absent or
        // empty array is rejected.
        JavaScriptValue[] images = JavaScriptUtils.getArray(image, "images");
        if (images == null || images.length == 0) {
            throw new CorruptPrimitive();
        }

        JavaScriptValue src = images[0];
        if (src == null) {
            throw new CorruptPrimitive();
        }
        // Only "url" and "image" are accepted here, so an entry carrying just "uri" is rejected,
        // unlike in the JSON constructor. No focal area is read on this path.
        if (src.hasProperty("url")) {
            imageSet = new ImageSet(new ImageSource.UrlImageSource(JavaScriptUtils.getString(src, "url")));
        } else if (src.hasProperty("image")) {
            imageSet = new ImageSet(new ImageSource.UriImageSource(Uri.parse(JavaScriptUtils.getString(src, "image"))));
        } else {
            throw new CorruptPrimitive();
        }
    }

    /**
     * The set is built from this single UriImageSource and nothing else.
     */
    public EmbeddedImage(Uri value) {
        this.imageSet = new ImageSet(new ImageSource.UriImageSource(value));
    } //endregion
}
