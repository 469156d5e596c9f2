/*
 * Wraps a Distance as a numeric data value, and every arithmetic operation returns a new Path
 * around a new Distance. Parcelling nests the Distance through ParcelHelper, and the JavaScript
 * form is the distance's plain double value, not an object. CREATOR is a plain Parcelable.Creator,
 * so Path offers no JavaScript or primitive-wrapper construction.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.utils.DimensionUtils;

import parcels.ParcelHelper;

public class Path extends BaseNumber<Path, Distance> {

    public static Parcelable.Creator<Path> CREATOR = new Parcelable.Creator<Path>() {

        @Override
        public Path[] newArray(int size) {
            return new Path[size];
        }

        @Override
        public Path createFromParcel(final Parcel in) {
            return new Path(
                    ParcelHelper.readParcelable(in, Distance.class)
            );
        }

    };

    public Path(final Distance valueIn) {

        super(valueIn);

    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        return JavaScriptValueFactory.create(value.doubleValue());
    }

    @Override
    public boolean equals(final Object that) {

        return ( that instanceof Path ) && isEqualTo( (Path) that );

    }

    @Override
    public Path add(final Number multiplicand) {
        // add builds the Distance from the summed doubles. subtract, modulo and multiply delegate
        // to Distance's own arithmetic.
        final Distance newDistance = new Distance( DimensionUtils.add(doubleValue(), multiplicand.doubleValue()) );
        return new Path(newDistance);
    }

    @Override
    public Path subtract(final Number multiplicand) {
        return new Path( value.subtract(multiplicand) );
    }

    @Override
    public Path modulo(final Number divisor) {
        return new Path(value.modulo(divisor));
    }

    @Override
    public Path multiply(final Number multiplicand) {
        return new Path( value.multiply(multiplicand) );
    }

    public Distance getDistance() {

        return value;

    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        // This call must mirror ParcelHelper.readParcelable with Distance.class in
        // createFromParcel.
        ParcelHelper.writeParcelable(dest, flags, value);

    }

}
