package parceldescribers;

import android.os.Parcelable;

/**
 * describeContents for the scheduler's values, which hold no file descriptors.
 */
public final class ParcelDescriber {
    private ParcelDescriber() {
    }

    public static int describe(Parcelable parcelable) {
        return 0;
    }
}
