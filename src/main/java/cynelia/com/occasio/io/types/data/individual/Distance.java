/*
 * A length in metres built on BaseNumber, created from JavaScript numbers, numeric primitives or a
 * parcelled double. Each arithmetic method with a plain Number returns a new Distance and leaves
 * this one unchanged. Addition and subtraction both go through DimensionUtils.add, while modulo,
 * multiply and divide use the double operators directly.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.utils.DimensionUtils;

/**
 * A length in metres.
 */
public class Distance extends BaseNumber<Distance, java.lang.Number> {

    public static cynelia.com.occasio.io.types.Creator.Data<Distance> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<Distance>() {
        @Override
        public Distance[] newArray(int size) {
            return new Distance[size];
        }

        @Override
        public Distance createFromParcel(final Parcel in) {
            // Reads the single double that writeToParcel writes.
            return new Distance(in.readDouble());
        }

        @Override
        public Distance with(final JavaScriptValue value) {
            if (!value.isNumber()) throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            return new Distance(value.asNumber());
        }

        @Override
        public Distance withPrimitive(final PrimitiveWrapper primitiveWrapper) {
            if (!(primitiveWrapper instanceof PrimitiveWrapper.Number)) throw new IncorrectPrimitiveType();
            return new Distance(((PrimitiveWrapper.Number) primitiveWrapper).getValue());
        }
    };

    public Distance(final java.lang.Number value) {
        super(value);
    }

    @Override
    public boolean equals(final Object that) {
        return (that instanceof Distance) && isEqualTo((Distance) that);
    }

    @Override
    public Distance add(final Number number) {
        return new Distance(DimensionUtils.add(doubleValue(), number.doubleValue()));
    }

    @Override
    public Distance subtract(final Number number) {
        // Subtraction is addition of the negated value, so it gets the same DimensionUtils.add
        // handling as add.
        return new Distance(DimensionUtils.add(doubleValue(), -number.doubleValue()));
    }

    @Override
    public Distance modulo(final Number divisor) {
        // Java's % on doubles keeps the dividend's sign, so -7 % 3 gives -1; a zero divisor gives
        // NaN.
        return new Distance(doubleValue() % divisor.doubleValue());
    }

    @Override
    public Distance multiply(final Number number) {
        return new Distance(doubleValue() * number.doubleValue());
    }

    /** This distance divided by the number, e.g. metres over metres per second gives seconds. */
    public Distance divide(final Number divisor) {
        // Division follows double rules: a zero divisor gives Infinity, or NaN for zero over zero.
        return new Distance(doubleValue() / divisor.doubleValue());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Written as a double, so a value first made from another Number subclass comes back from
        // the parcel as a double.
        dest.writeDouble(doubleValue());
    }
}
