/*
 * Wraps one image implementation, either a media reference or an embedded image, behind the
 * generic data-type interface, and forwards image set, equality, JavaScript, primitive and
 * metadata calls to it. The creator decides which implementation to build. JavaScript strings and
 * UUID-form primitive strings become media references, while JavaScript objects and other JSON
 * strings become embedded images. reset turns an embedded image with local files into a new media
 * item on disk, writes its manifest, and swaps the wrapped value for a reference to that item, so
 * later calls go through the media item. Parceling delegates to ParcelHelper in both directions.
 */
package cynelia.com.occasio.io.types.data.individual.image;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.Named;
import cynelia.com.occasio.io.types.data.media.MediaItem;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.update_notifications.DefaultUpdatables;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.utils.ContentUriFiles;
import cynelia.com.occasio.utils.FileStore;
import metadata.HasMetadata;
import metadata.Metadata;
import ratios.AspectRatio;
import imagesets.ImageSet;
import parcels.ParcelHelper;

import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDataType<T extends ImageDataType.Implementation<T, PrimitiveWrapper>, PrimitiveWrapper extends cynelia.com.occasio.io.types.PrimitiveWrapper> implements Type.Data<ImageDataType<T, PrimitiveWrapper>, PrimitiveWrapper>, Named, HasMetadata {
    //region Creator
    public static final cynelia.com.occasio.io.types.Creator.Data<ImageDataType> CREATOR =
            new cynelia.com.occasio.io.types.Creator.Data<ImageDataType>() {
                @SuppressWarnings("unchecked")
                @Override
                public ImageDataType createFromParcel(Parcel in) {
                    // Reads back whatever implementation writeToParcel stored through
                    // ParcelHelper, so the two must stay paired. The raw types here skip the
                    // generic checks.
                    return new ImageDataType((Implementation) ParcelHelper.readParcelable(in, Implementation.class));
                }

                @Override
                public ImageDataType[] newArray(int size) {
                    return new ImageDataType[size];
                }

                @Override
                public ImageDataType with(JavaScriptValue jv) throws cynelia.com.occasio.io.types.Creator.InvalidPrimitive {
                    // Any string is taken as a media id without checking its form, unlike in
                    // withPrimitive. Values that are neither strings nor property holders yield
                    // null.
                    if (jv.isString()) {
                        String value = jv.asString();
                        return new ImageDataType(new MediaReferenceImage(value));
                    } else if (jv.canRetrieveProperties()) {
                        try {
                            return new ImageDataType(new EmbeddedImage(jv));
                        } catch (CorruptPrimitive e) {
                            throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive(e);
                        }
                    }
                    return null;
                }

                // SneakyThrows lets IncorrectPrimitiveType, and a CorruptPrimitive from the
                // embedded constructor, leave this method unchecked even though it declares no
                // throws.
                @SneakyThrows
                @Override
                public ImageDataType withPrimitive(cynelia.com.occasio.io.types.PrimitiveWrapper primitiveWrapper) {
                    if (primitiveWrapper instanceof cynelia.com.occasio.io.types.PrimitiveWrapper.String) {
                        String contents = ((cynelia.com.occasio.io.types.PrimitiveWrapper.String) primitiveWrapper).getValue();
                        try {
                            // Used only as a test. A string in UUID form becomes a media
                            // reference, while the parse error for anything else routes it to the
                            // JSON branch.
                            UUID.fromString(contents);
                            return new ImageDataType(new MediaReferenceImage(contents));
                        } catch (Exception e) {
                            try {
                                JSONObject data = new JSONObject(contents);
                                return new ImageDataType(new EmbeddedImage(data));
                            } catch (JSONException e1) {
                                // Contents that are neither a UUID nor valid JSON give null after
                                // the trace is printed.
                                e1.printStackTrace();
                                return null;
                            }
                        }
                    } else {
                        throw new IncorrectPrimitiveType();
                    }
                }
            };
    //endregion

    //region Moving embedded local images into a media bundle
    @Override
    public void reset() {
        // Only embedded images are converted. A media reference is left untouched, as is an
        // embedded image with no local sources.
        if (image instanceof EmbeddedImage) {
            ImageSet imageSet = image.getImageSet(DefaultUpdatables.INSTANCE);
            if (!imageSet.hasLocalImages()) {
                return;
            }

            Context context = BaseOccasioApplication.getContext();
            ContentResolver cr = context.getContentResolver();

            // A new media item is made on each call, and its id becomes the wrapped reference at
            // the end.
            MediaItem mediaItem = new MediaItem();
            JSONObject manifest = new JSONObject();

            ImageSource[] imageSources = imageSet.getImageSources();
            // dcs keeps each source at its original index, so the image order survives the move.
            ImageSource[] dcs = new ImageSource[imageSources.length];

            for (int i = 0; i < imageSources.length; i++) {
                ImageSource sc = imageSources[i];
                if (sc instanceof ImageSource.UriImageSource) {
                    // The file name comes from the index and the content type: source 2 with type
                    // image/png becomes "image-2.png".
                    String contentType = cr.getType(imageSources[i].getUri());
                    String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
                    // New entries get Normal mode and AspectRatio.None, with no selection and no
                    // caps.
                    ImageSource.BundledImageSource dc = new ImageSource.BundledImageSource(mediaItem, "image-" + i + "." + ext, ImageSource.BundledImageSource.ImageMode.Normal, AspectRatio.None, null, null);
                    dcs[i] = dc;
                    try {
                        // The local file is moved, not copied, to the new item's file, whose uri
                        // is a file uri. A failed move is only logged, and the bundled entry
                        // stays in dcs either way.
                        if (!ContentUriFiles.resolveContentFile(imageSources[i].getUri()).renameTo(new java.io.File(dc.getUri().getPath()))) {
                            Logger.logErrorWithTag("ImageDataType", "Moving file failed saving media bundle for uri: " + imageSources[i].getUri());
                        }
                    } catch (SecurityException e) {
                        Logger.logErrorWithTag("ImageDataType", "SecurityException saving media bundle for uri: " + imageSources[i].getUri());
                    } catch (NullPointerException e) {
                        Logger.logErrorWithTag("ImageDataType", "NullPointerException (for destination) saving media bundle for uri: " + imageSources[i].getUri());
                    }
                } else {
                    // Sources that are not UriImageSource, such as URL or already bundled ones,
                    // are carried over unchanged.
                    dcs[i] = sc;
                }
            }

            ImageSet updatedSet = new ImageSet(dcs);

            try {
                // The focal area is kept as given; without one nothing is put.
                manifest.put("focal_area", imageSet.toJson().opt("focal_area"));
                // The images array comes from the updated set, so the manifest names the bundled
                // files rather than the old local uris.
                JSONArray array = updatedSet.toJsonArray();
                manifest.put("images", array);
                FileStore.writeToFile(manifest.toString(), mediaItem.getDirectory() + "/manifest.json");
            } catch (JSONException | java.io.IOException e) {
                // A failed manifest write is only logged, and the wrapped image is still swapped
                // below.
                Logger.logErrorWithTag("ImageDataType", e.getClass().getSimpleName() + " writing manifest.json");
            }

            // Unchecked cast: from here the field holds a MediaReferenceImage even if T was
            // EmbeddedImage, so a second reset call finds no EmbeddedImage and does nothing.
            image = (T) new MediaReferenceImage(mediaItem.getId());
        }
    } //endregion

    //region JavaScriptValue creation
    @Override
    public JavaScriptValue createJavaScriptValue() {
        return image.createJavaScriptValue();
    } //endregion

    //region Named
    @Override
    public String getLabel() {
        ImageSet imageSet = getImageSet(DefaultUpdatables.INSTANCE);
        // The wrapped set can be null, as when a media reference cannot find its item, and the
        // label is then null.
        return imageSet != null ? imageSet.getLabel() : null;
    } //endregion

    //region Parcelable
    @Override
    public int describeContents() {
        // Returns the type code from TypeCodes rather than a fixed 0.
        return TypeCodes.typeCode(this);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelHelper.writeParcelable(out, flags, image);
    } //endregion

    /**
     * T is the implementing class itself, so isSameAs only accepts another instance of the same
     * kind.
     */
    public interface Implementation<T extends Implementation<T, PrimitiveWrapper>, PrimitiveWrapper extends cynelia.com.occasio.io.types.PrimitiveWrapper> extends Parcelable {
        ImageSet getImageSet(IUpdatables updatables);

        boolean isSameAs(T something);

        JavaScriptValue createJavaScriptValue();

        PrimitiveWrapper getPrimitiveWrapper();

        Metadata getMetadata();
    }

    /**
     * Not final, because reset replaces it.
     */
    private T image;

    public ImageSet getImageSet(IUpdatables updatables) {
        return image.getImageSet(updatables);
    }

    public ImageDataType(T image) {
        this.image = image;
    }

    @Override
    public boolean isEqualTo(ImageDataType<T, PrimitiveWrapper> other) {
        // Equality is delegated, so embedded images never compare equal, even to themselves. Images
        // of different kinds are not equal.
        return other != null && image.getClass() == other.image.getClass() && image.isSameAs(other.image);
    }

    @Override
    public PrimitiveWrapper getPrimitiveWrapper() {
        return image.getPrimitiveWrapper();
    }

    @Override
    public Metadata getMetadata() {
        return image.getMetadata();
    }
}
