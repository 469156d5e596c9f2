/*
 * Refers to an image stored as a media item by its id, and builds the image set lazily from that
 * item's manifest. The set is cached after the first successful build and dropped by
 * clearCachedItem, so the next getImageSet reads the manifest again. Parceling, JavaScript
 * conversion and equality all use only the id.
 */
package cynelia.com.occasio.io.types.data.individual.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.data.media.MediaDataType;
import cynelia.com.occasio.io.types.data.media.MediaItem;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.update_notifications.IUpdatables;
import metadata.Metadata;
import imagesets.ImageSet;

public class MediaReferenceImage extends MediaDataType implements ImageDataType.Implementation<MediaReferenceImage, PrimitiveWrapper.String> {
    public static final Parcelable.Creator<MediaReferenceImage> CREATOR =
            new cynelia.com.occasio.io.types.Creator<MediaReferenceImage>() {
                @Override
                public MediaReferenceImage createFromParcel(Parcel in) {
                    return new MediaReferenceImage(in.readString());
                }

                @Override
                public MediaReferenceImage[] newArray(int size) {
                    return new MediaReferenceImage[size];
                }
    };

    @Override
    public boolean isEqualTo(Type.Any other) {
        // Compares false if other is not a MediaReferenceImage, including when it is null.
        return other instanceof MediaReferenceImage && isSameAs((MediaReferenceImage) other);
    }

    private ImageSet imageSet;

    /**
     * Returns null while the item or its manifest is missing. Nothing is cached in that case, so a
     * later call tries again.
     */
    @Override
    public ImageSet getImageSet(IUpdatables updatables) {
        if (imageSet == null) {
            MediaItem mediaItem = getMediaItem(updatables);
            if (mediaItem == null || mediaItem.getManifest() == null) {
                Log.v("MediaReferenceImage","mMediaItem == null - " + mediaId + " = " + (mediaItem != null ? mediaItem.toString() : "null"));
                return imageSet;
            }
            imageSet = new ImageSet(mediaItem, mediaItem.getManifest());
        }
        return imageSet;
    }

    @Override
    protected void clearCachedItem() {
        super.clearCachedItem();

        imageSet = null;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        // The JavaScript form is the bare id string, which ImageDataType's creator turns back into
        // a MediaReferenceImage.
        return JavaScriptValueFactory.create(mediaId);
    }

    public boolean isSameAs(MediaReferenceImage other) {
        // Two references match when their ids are equal or both null, and a null other never
        // matches.
        if(other != null && ((mediaId == null && other.mediaId == null) || (mediaId != null && mediaId.equals(other.mediaId)))) {
            return true;
        }
        return false;
    }

    @Override
    public Metadata getMetadata() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id is written, so the cached set is rebuilt after unparceling.
        dest.writeString(mediaId);
    }

    public MediaReferenceImage(java.lang.String mediaId) {
        super(mediaId);
    }
}
