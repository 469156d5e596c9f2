/*
 * Enumerates four mask shapes and converts them to and from parcels, JavaScript values and string
 * primitive wrappers. Parcels hold only the ordinal. Strings are resolved by fromString, which
 * returns None for anything it does not recognise. Comparison methods use declaration order, from
 * None up to Stadium.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

public enum  MaskMode implements Type.Enum<MaskMode> {

    /**
     * Declaration order defines ordinals 0 to 3 used by writeToParcel and createFromParcel, so
     * inserting a constant in the middle shifts how existing parcels decode.
     */
    None("none"),
    CornerRadius("corner_radius"),
    Ellipse("ellipse"),
    Stadium("stadium"),
    ;

    private final String value;

    public static cynelia.com.occasio.io.types.Creator.Enum<MaskMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<MaskMode>() {

        @Override
        public MaskMode createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            // An ordinal above 3 or below 0 throws ArrayIndexOutOfBoundsException.
            return MaskMode.values()[ordinal];
        }

        @Override
        public MaskMode[] newArray(int size) {
            return new MaskMode[size];
        }

        @Override
        public MaskMode with(JavaScriptValue value) {
            return fromString(value.asString());
        }

        @Override
        public MaskMode withPrimitive(PrimitiveWrapper wrapper) {
            // Anything thrown here leaves through sneakyThrow as the original throwable, including
            // IncorrectPrimitiveType for a non-string wrapper.
            try {
                if(wrapper instanceof PrimitiveWrapper.String) {

                    PrimitiveWrapper.String string = (PrimitiveWrapper.String) wrapper;

                    return fromString(string.getValue());
                }
                else {
                    throw new IncorrectPrimitiveType();
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    };

    MaskMode(String v) {

        value = v;
    }

    private static MaskMode fromString(String value) {

        // Exact match only: "ellipse" gives Ellipse, while "Ellipse" or "circle" gives None;
        // passing null throws NullPointerException from the switch.
        switch(value) {
            case "corner_radius":
                return CornerRadius;

            case "ellipse":
                return Ellipse;

            case "stadium":
                return Stadium;

            default:
                return None;
        }
    }

    @Override
    public boolean isGreaterThanOrEqualTo(MaskMode other) {
        // Based on Enum.compareTo, so Ellipse.isGreaterThanOrEqualTo(CornerRadius) is true (2 >=
        // 1); a null argument throws NullPointerException.
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(MaskMode other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(MaskMode other) {
        return compareTo(other) <= 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        // Sends the lowercase name, such as "corner_radius", not the ordinal.
        return JavaScriptValueFactory.create(value);
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(value);
    }

    @Override
    public boolean isEqualTo(MaskMode other) {
        return other != null && this == other;
    }

    @Override
    public boolean isGreaterThan(MaskMode other) {
        return compareTo(other) > 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Only the ordinal is written, so reader and writer must share the same constant order.
        out.writeInt(ordinal());
    }

}
