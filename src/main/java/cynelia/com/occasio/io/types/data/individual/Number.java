/*
 * Wraps a java.lang.Number as a data value held through BaseNumber, and builds it from a parcel, a
 * JavaScript value read as a number, or a number primitive wrapper. Inside this class the simple
 * name Number refers to the class itself, which is why the constructor and the superclass spell
 * out java.lang.Number. The arithmetic parameters are therefore other wrappers of this class.
 * Every arithmetic result and every parcel round trip holds a double, so an integer beyond 53 bits
 * of precision loses its low digits.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.utils.DimensionUtils;

public class Number extends BaseNumber<Number, java.lang.Number> {

    public static cynelia.com.occasio.io.types.Creator.Data<Number> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<Number>() {

        @Override
        public Number[] newArray(int size) {
            return new Number[size];
        }

        @Override
        public Number createFromParcel(final Parcel in) {
            return new Number(
                    in.readDouble()
            );
        }

        @Override
        public Number with(final JavaScriptValue value) throws cynelia.com.occasio.io.types.Creator.InvalidPrimitive {
            try {
                // A ClassCastException from asNumber becomes InvalidPrimitive. Other failures
                // propagate unchanged.
                return new Number(value.asNumber());
            }
            catch (final ClassCastException e) {
                throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            }
        }

        @Override
        public Number withPrimitive(final PrimitiveWrapper primitiveWrapper) {
            try {
                if ( primitiveWrapper instanceof PrimitiveWrapper.Number ) {
                    return new Number( ( (PrimitiveWrapper.Number) primitiveWrapper ).getValue() );
                }
                throw new IncorrectPrimitiveType();
            }
            catch (final Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
            throw (T) thrown;
        }

    };

    public Number(final java.lang.Number valueIn) {

        super(valueIn);

    }

    @Override
    public boolean equals(final Object that) {

        return ( that instanceof Number ) && isEqualTo( (Number) that );

    }

    @Override
    public Number add(final Number multiplicand) {
        // Both operands are reduced to doubles. new Number(newValue) boxes the sum as a Double, so
        // a sum of two Integers comes back as a Double.
        final double newValue = DimensionUtils.add(doubleValue(), multiplicand.doubleValue());
        return new Number(newValue);
    }

    @Override
    public Number subtract(final Number multiplicand) {
        final double newValue = DimensionUtils.add(doubleValue(), -multiplicand.doubleValue());
        return new Number(newValue);
    }

    @Override
    public Number modulo(final Number divisor) {
        // Same semantics as double %: 7.5 % 2 gives 1.5, and a zero divisor gives NaN.
        return new Number(doubleValue() % divisor.doubleValue());
    }

    @Override
    public Number multiply(final Number multiplicand) {
        final double newValue = doubleValue() * multiplicand.doubleValue();
        return new Number(newValue);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        // Only the double is written, so an Integer or Long value comes back from the parcel as a
        // Double.
        dest.writeDouble(doubleValue());

    }

}
