/*
 * Holds address text for display as a page. Its creator and parcel code match Url's step for step,
 * so the two types differ only by class.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;

/**
 * An address given as text, shown as a web page.
 */
public class Website extends BaseText<Website> {

    public static cynelia.com.occasio.io.types.Creator.Data<Website> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<Website>() {
        @Override
        public Website[] newArray(int size) {
            return new Website[size];
        }

        @Override
        public Website createFromParcel(final Parcel in) {
            return new Website(in.readString());
        }

        @Override
        public Website with(final JavaScriptValue value) {
            // Only CharSequence script values pass, so a number or an object is rejected instead
            // of being turned into text.
            if (!value.isString()) throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            return new Website(value.asString());
        }

        @Override
        public Website withPrimitive(final PrimitiveWrapper primitiveWrapper) {
            // A non-string primitive throws IncorrectPrimitiveType and is not converted.
            if (!(primitiveWrapper instanceof PrimitiveWrapper.String)) throw new IncorrectPrimitiveType();
            return new Website(((PrimitiveWrapper.String) primitiveWrapper).getValue());
        }
    };

    public Website(final String value) {
        super(value);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes the single string that createFromParcel reads, so the two must change together.
        dest.writeString(getValue());
    }
}
