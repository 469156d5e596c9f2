/*
 * Holds a piece of text as an address and moves it unchanged between parcels, script strings and
 * string primitives.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;

/**
 * An address given as text, opened or shared as it is.
 */
public class Url extends BaseText<Url> {

    public static cynelia.com.occasio.io.types.Creator.Data<Url> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<Url>() {
        @Override
        public Url[] newArray(int size) {
            return new Url[size];
        }

        @Override
        public Url createFromParcel(final Parcel in) {
            return new Url(in.readString());
        }

        @Override
        public Url with(final JavaScriptValue value) {
            // isString accepts any CharSequence, so asString returns the text itself rather than a
            // conversion.
            if (!value.isString()) throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            return new Url(value.asString());
        }

        @Override
        public Url withPrimitive(final PrimitiveWrapper primitiveWrapper) {
            // Any non-string primitive, such as a number, is rejected rather than converted.
            if (!(primitiveWrapper instanceof PrimitiveWrapper.String)) throw new IncorrectPrimitiveType();
            return new Url(((PrimitiveWrapper.String) primitiveWrapper).getValue());
        }
    };

    public Url(final String value) {
        super(value);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes the one string that createFromParcel reads back, so both sides must stay in step.
        dest.writeString(getValue());
    }
}
