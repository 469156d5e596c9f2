package cynelia.com.occasio.scream.localization;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The number formatting that a {@link cynelia.com.occasio.io.types.data.individual.Text} was
 * made with; it carries no settings of its own yet.
 */
public class DecimalProperties implements Parcelable {
    public static final Creator<DecimalProperties> CREATOR = new Creator<DecimalProperties>() {
        @Override
        public DecimalProperties createFromParcel(Parcel in) {
            return new DecimalProperties();
        }

        @Override
        public DecimalProperties[] newArray(int size) {
            return new DecimalProperties[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
