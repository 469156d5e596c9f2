/*
 * System role of a menu control, read from a lowercase string in JavaScript values or string
 * primitives and written back as the same string. Comparisons follow declaration order. Strings
 * that match no role become None.
 */
package cynelia.com.occasio.ui.presentation.menu_controls.properties;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import lombok.SneakyThrows;

public enum SystemClass implements Type.Enum<SystemClass> {

    None("none"),
    Search("search"),
    Share("share"),
    Done("done"),
    Close("close");


    public static cynelia.com.occasio.io.types.Creator.Enum<SystemClass> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<SystemClass>() {

        public SystemClass with(JavaScriptValue javaScriptValue) {
            // Goes through the same string mapping as withPrimitive, so JavaScript and primitive
            // inputs agree.
            return fromOccasioString(javaScriptValue.asString());
        }

        public SystemClass createFromParcel(Parcel source) {
            return null;
        }

        public SystemClass[] newArray(int size) {
            return new SystemClass[size];
        }

        @Override
        @SneakyThrows
        public SystemClass withPrimitive(PrimitiveWrapper primitiveWrapper) {
            if (!(primitiveWrapper instanceof PrimitiveWrapper.String)) {
                // Anything other than a string primitive raises IncorrectPrimitiveType, thrown
                // unchecked via SneakyThrows.
                throw new IncorrectPrimitiveType();
            }

            return fromOccasioString(((PrimitiveWrapper.String) primitiveWrapper).getValue());
        }
    };


    private final String occasioString;

    SystemClass(String occasioString) { this.occasioString = occasioString; }

    private static SystemClass fromOccasioString(String occasioString) {

        // Exact, case-sensitive match: "SEARCH", "none" and any unknown string all give None, and
        // a null string throws NullPointerException at the switch.
        switch (occasioString) {
            case "search":
                return Search;
            case "share":
                return Share;
            case "done":
                return Done;
            case "close":
                return Close;
            default:
                return None;
        }
    }


    // JavaScript

    public JavaScriptValue createJavaScriptValue() {
        // Emits the string the mapping reads, so Share goes out as "share" and comes back as
        // Share.
        return JavaScriptValueFactory.create(occasioString);
    }

    // Parcelable

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    // Comparison

    @Override
    public boolean isGreaterThan(SystemClass enumSelfType) {
        // Order is declaration order, None < Search < Share < Done < Close, so
        // Close.isGreaterThan(Done) is true and None is less than every other role.
        return compareTo(enumSelfType) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(SystemClass enumSelfType) {
        return compareTo(enumSelfType) >= 0;
    }

    @Override
    public boolean isLessThan(SystemClass enumSelfType) {
        return compareTo(enumSelfType) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(SystemClass enumSelfType) {
        return compareTo(enumSelfType) <= 0;
    }

    // Equality

    @Override
    public boolean isEqualTo(SystemClass enumSelfType) {
        // Null gives false instead of throwing; otherwise identity decides.
        return enumSelfType != null && this == enumSelfType;
    }

    // Primitive

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        // Passing this wrapper to withPrimitive returns the same constant for each of the five
        // values, None included, because "none" reaches the default branch.
        return new PrimitiveWrapper.String(occasioString);
    }
}
