/*
 * An empty StaticCollection that can be parcelled. It writes nothing to a parcel, and its creator
 * reads nothing back, building a fresh empty instance each time.
 */
package cynelia.com.occasio.scream.schema.collections;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.Type;

/**
 * A collection with no members.
 */
public class EmptyCollection<T extends Type.Any<T>> extends StaticCollection<EmptyCollection<T>, T> {
    public static final Parcelable.Creator<EmptyCollection<?>> CREATOR = new Parcelable.Creator<EmptyCollection<?>>() {
        @Override
        public EmptyCollection<?> createFromParcel(Parcel source) {
            return new EmptyCollection<>();
        }

        @Override
        public EmptyCollection[] newArray(int size) {
            return new EmptyCollection[size];
        }
    };

    /**
     * Writes nothing, which matches createFromParcel reading nothing.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
