/*
 * Lists six time units from Year down to Second and parcels a unit as its ordinal. Reading indexes
 * values() by that int, so reordering or inserting constants changes what existing parcels decode
 * to. An int outside 0 to 5 throws ArrayIndexOutOfBoundsException.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;
import android.os.Parcelable;

import io.attractions.scheduler.types.Period;

public enum Period$Type implements Period.Type {

    Year,
    Month,
    Day,
    Hour,
    Minute,
    Second;

    public static final Parcelable.Creator<Period$Type> CREATOR = new Parcelable.Creator<Period$Type>() {

        @Override
        public Period$Type[] newArray(int size) {
            return new Period$Type[size];
        }

        @Override
        public Period$Type createFromParcel(final Parcel in) {
            return values()[in.readInt()];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        dest.writeInt( ordinal() );

    }

}
