/*
 * Represents a text content type, plain or email, as a Type.Enum whose string form is the short
 * name, used for JavaScript values and string primitive wrappers, and whose parcel form is its
 * ordinal. The CREATOR object rebuilds constants from either form, sending names through
 * fromString, which falls back to plainText. The string forms differ from the constant names, so
 * the Java name and the exchanged value are not interchangeable.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

public enum ContentType implements Type.Enum<ContentType> {
    /**
     * The constant name and the string form differ: emailAddress is exchanged as "email".
     * Declaration order gives ordinals 0 and 1.
     */
    plainText("plain"), emailAddress("email");

    private ContentType(String valueName) {

        this.valueName = valueName;
    }

    /**
     * Only "plain" and "email" match, case-sensitively; passing the Java name "emailAddress"
     * returns plainText. Null throws NullPointerException.
     */
    private static ContentType fromString(String name) {

        switch (name) {
            case "plain":
                return plainText;
            case "email":
                return emailAddress;
            default:
                return plainText;
        }
    }

    private final String valueName;

    @Override
    public boolean isEqualTo(ContentType other) {
        // Identity comparison, false for null.
        return (this == other || (other != null && this == other));
    }

    @Override
    public boolean isGreaterThan(ContentType other) {
        // Ordering is by ordinal, so emailAddress is greater than plainText; null throws
        // NullPointerException.
        return compareTo(other) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(ContentType other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(ContentType other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(ContentType other) {
        return compareTo(other) <= 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {

        return JavaScriptValueFactory.create(valueName);
    }

    @Override
    public int describeContents() {

        return TypeCodes.typeCode(this);
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {

        return new PrimitiveWrapper.String(valueName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes the ordinal rather than the name, so constant order must match when reading.
        dest.writeInt(ordinal());
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<ContentType> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<ContentType>() {

        @Override
        public ContentType[] newArray(int size) {
            return new ContentType[size];
        }

        @Override
        public ContentType createFromParcel(Parcel source) {
            // Values outside 0..1 throw ArrayIndexOutOfBoundsException.
            return ContentType.values()[source.readInt()];
        }

        @Override
        public ContentType with(JavaScriptValue value) {

            // Unmatched JavaScript strings become plainText.
            return fromString(value.asString());
        }

        @Override
        public ContentType withPrimitive(PrimitiveWrapper value) {

            try {
                // Non-string wrappers raise IncorrectPrimitiveType rather than falling back to
                // plainText.
                if (!(value instanceof PrimitiveWrapper.String)) {

                    throw new IncorrectPrimitiveType();
                }

                return fromString(((PrimitiveWrapper.String) value).getValue());
            } catch (Throwable thrown) {
                // Rethrows any caught throwable unchanged.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is erased, so the original throwable is thrown undeclared; the
            // RuntimeException return type only serves the throw at the call site.
            throw (T) thrown;
        }
    };
}
