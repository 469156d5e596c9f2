/*
 * Lists the accessory styles and converts them between JavaScript strings, primitive wrappers and
 * parcels. Strings go through parse, which falls back to None for any unknown name. Parcels carry
 * the ordinal instead of the name, so adding or reordering constants changes what stored parcels
 * decode to. Ordering comparisons follow declaration order.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

import lombok.SneakyThrows;

public enum AccessoryMode implements Type.Enum<AccessoryMode> {

    None            ("none"),
    Disclosure      ("disclosure"),
    Checkmark       ("checkmark"),

    ;


    /**
     * Matching is exact and case-sensitive, so "Checkmark" or "" both yield None.
     */
    private static AccessoryMode parse(String raw) {
        switch (raw) {

            case "none" :           return None;
            case "disclosure" :     return Disclosure;
            case "checkmark" :      return Checkmark;

        }
        return None;
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<AccessoryMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<AccessoryMode>() {

        @Override
        public AccessoryMode createFromParcel(Parcel value) {
            // Reads back the ordinal written by writeToParcel. An int outside 0..2 throws
            // ArrayIndexOutOfBoundsException.
            return AccessoryMode.values()[value.readInt()];
        }

        @Override
        public AccessoryMode[] newArray(int size) {
            return new AccessoryMode[size];
        }

        @Override
        public AccessoryMode with(JavaScriptValue jsValue) {
            return parse(jsValue.asString());
        }

        @Override
        @SneakyThrows
        public AccessoryMode withPrimitive(PrimitiveWrapper value) {
            if (value instanceof PrimitiveWrapper.String) {
                return parse(((PrimitiveWrapper.String) value).getValue());

            } else { throw new IncorrectPrimitiveType(); }
        }
    };

    private final String rawValue;

    AccessoryMode(String jsName) {
        this.rawValue = jsName;
    };

    @Override
    public boolean isEqualTo(AccessoryMode value) {
        // A null argument gives false; otherwise this is an identity check, because each constant
        // is a single instance.
        return value != null && this == value;
    }

    @Override
    public boolean isGreaterThan(AccessoryMode value) {
        // Uses declaration order, so Checkmark.isGreaterThan(None) is true (2 > 0). A null
        // argument makes compareTo throw NullPointerException.
        return compareTo(value) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(AccessoryMode value) {
        return compareTo(value) >= 0;
    }

    @Override
    public boolean isLessThan(AccessoryMode value) {
        return compareTo(value) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(AccessoryMode value) {
        return compareTo(value) <= 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        return JavaScriptValueFactory.create(rawValue);
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(rawValue);
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Writes the ordinal, not rawValue, matching createFromParcel.
        dest.writeInt(ordinal());
    }
}
