/*
 * Wraps a number of seconds and does arithmetic on it. Each operation returns a new TimeInterval
 * and leaves this one unchanged. It is built from a parcel double, a script number or a number
 * primitive, and it is parcelled as a double.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.utils.DimensionUtils;

/**
 * A length of time in seconds.
 */
public class TimeInterval extends BaseNumber<TimeInterval, java.lang.Number> {

    public static cynelia.com.occasio.io.types.Creator.Data<TimeInterval> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<TimeInterval>() {
        @Override
        public TimeInterval[] newArray(int size) {
            return new TimeInterval[size];
        }

        @Override
        public TimeInterval createFromParcel(final Parcel in) {
            // Reads the double that writeToParcel writes, so an integer value comes back as a
            // Double.
            return new TimeInterval(in.readDouble());
        }

        @Override
        public TimeInterval with(final JavaScriptValue value) {
            // Only script values that are already Java Numbers pass this check, so asNumber hands
            // back that number without conversion.
            if (!value.isNumber()) throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            return new TimeInterval(value.asNumber());
        }

        @Override
        public TimeInterval withPrimitive(final PrimitiveWrapper primitiveWrapper) {
            if (!(primitiveWrapper instanceof PrimitiveWrapper.Number)) throw new IncorrectPrimitiveType();
            return new TimeInterval(((PrimitiveWrapper.Number) primitiveWrapper).getValue());
        }
    };

    public TimeInterval(final java.lang.Number value) {
        super(value);
    }

    @Override
    public boolean equals(final Object that) {
        return (that instanceof TimeInterval) && isEqualTo((TimeInterval) that);
    }

    @Override
    public TimeInterval add(final Number number) {
        return new TimeInterval(DimensionUtils.add(doubleValue(), number.doubleValue()));
    }

    @Override
    public TimeInterval subtract(final Number number) {
        // Subtraction is done as addition of the negated operand: 10 minus 4 becomes add(10, -4).
        return new TimeInterval(DimensionUtils.add(doubleValue(), -number.doubleValue()));
    }

    @Override
    public TimeInterval modulo(final Number divisor) {
        // Java's remainder on doubles keeps the sign of this value, so -7 % 3 gives -1, and a zero
        // divisor gives NaN.
        return new TimeInterval(doubleValue() % divisor.doubleValue());
    }

    @Override
    public TimeInterval multiply(final Number number) {
        return new TimeInterval(doubleValue() * number.doubleValue());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeDouble(doubleValue());
    }
}
