/*
 * Maps the script strings "default" and "light" to two constants and back, orders them by
 * declaration, and parcels them by ordinal. Parsing goes through fromString, from either a script
 * value or a string primitive; output uses the stored string.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

/**
 * The style of the status bar above a screen: dark content by default, light content on dark
 * screens. Parcels store the ordinal.
 */
public enum StatusBarStyle implements Type.Enum<StatusBarStyle> {

    /**
     * Declaration order fixes the ordinals: Default is 0 and Light is 1. Parcels and the
     * comparison methods both rely on this, so reordering changes stored and compared values.
     */
    Default("default"),
    Light("light"),
    ;

    private final String value;

    public static cynelia.com.occasio.io.types.Creator.Enum<StatusBarStyle> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<StatusBarStyle>() {

        @Override
        public StatusBarStyle createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            // Any ordinal other than 0 or 1 throws ArrayIndexOutOfBoundsException.
            return StatusBarStyle.values()[ordinal];
        }

        @Override
        public StatusBarStyle[] newArray(int size) {
            return new StatusBarStyle[size];
        }

        @Override
        public StatusBarStyle with(JavaScriptValue value) {
            // There is no type check here: a script number 1 becomes "1" and maps to Default,
            // while null or undefined gives a null string that fails in fromString.
            return fromString(value.asString());
        }

        @Override
        public StatusBarStyle withPrimitive(PrimitiveWrapper wrapper) {
            try {
                if(wrapper instanceof PrimitiveWrapper.String) {

                    PrimitiveWrapper.String string = (PrimitiveWrapper.String) wrapper;

                    return fromString(string.getValue());
                }
                else {
                    throw new IncorrectPrimitiveType();
                }
            } catch (Throwable thrown) {
                // Rethrows IncorrectPrimitiveType, or anything from fromString, unchanged even
                // though it is not declared.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The unchecked cast is erased, so thrown leaves as it is. The RuntimeException return
            // type is never produced; it only lets callers write throw.
            throw (T) thrown;
        }

    };

    StatusBarStyle(String v) {

        value = v;
    }

    private static StatusBarStyle fromString(String value) {

        // Only the exact text "light" selects Light. "default", unknown text and other casing such
        // as "Light" all give Default, and a null string throws NullPointerException.
        switch(value) {
            case "light":
                return Light;

            default:
                return Default;
        }
    }

    @Override
    public boolean isGreaterThan(StatusBarStyle other) {
        // Because ordinals are compared, Light is greater than Default.
        return compareTo(other) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(StatusBarStyle other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(StatusBarStyle other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(StatusBarStyle other) {
        return compareTo(other) <= 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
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
    public boolean isEqualTo(StatusBarStyle other) {
        return other != null && this == other;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(ordinal());
    }

}
