/*
 * Wraps a single string as a data value and builds it from a parcel, from a JavaScript value read
 * as a string, or from a string primitive wrapper. The parcel form is that one string, so
 * writeToParcel and createFromParcel must change together. A ClassCastException from the
 * JavaScript side becomes InvalidPrimitive. Any other primitive wrapper kind raises
 * IncorrectPrimitiveType through sneakyThrow.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;

public class Enumeration extends BaseText<Enumeration> {

    public static cynelia.com.occasio.io.types.Creator.Data<Enumeration> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<Enumeration>() {

        @Override
        public Enumeration[] newArray(int size) {
            return new Enumeration[size];
        }

        @Override
        public Enumeration createFromParcel(final Parcel in) {
            return new Enumeration(
                    in.readString()
            );
        }

        @Override
        public Enumeration with(final JavaScriptValue value) throws cynelia.com.occasio.io.types.Creator.InvalidPrimitive {
            try {
                return new Enumeration(value.asString());
            }
            catch (final ClassCastException e) {
                throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            }
        }

        @Override
        public Enumeration withPrimitive(final PrimitiveWrapper primitiveWrapper) {
            try {
                if ( primitiveWrapper instanceof PrimitiveWrapper.String ) {
                    return new Enumeration( ( (PrimitiveWrapper.String) primitiveWrapper ).getValue() );
                }
                throw new IncorrectPrimitiveType();
            }
            catch (final Throwable thrown) {
                // Everything thrown inside the try passes through unchanged, including
                // IncorrectPrimitiveType and any failure from getValue or the constructor. The
                // throw keyword is there only for the compiler, since sneakyThrow never returns
                // normally.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
            throw (T) thrown;
        }

    };

    public Enumeration(final String value) {

        super(value);

    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        // Only the string is written, matching the single readString in createFromParcel.
        dest.writeString(getValue());

    }

}
