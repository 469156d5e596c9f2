/*
 * Menu-control display mode that round-trips through three forms. A lowercase string is used for
 * JavaScript values and string primitives, and the ordinal is written to a Parcel. Declaration
 * order drives the comparisons. CREATOR builds a constant from each form, and the instance methods
 * produce those forms.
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

public enum DisplayMode implements Type.Enum<DisplayMode> {

    Automatic("automatic"),
    Title("title"),
    Icon("icon");


    public static cynelia.com.occasio.io.types.Creator.Enum<DisplayMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<DisplayMode>() {

        public DisplayMode with(JavaScriptValue javaScriptValue) {
            return fromOccasioString(javaScriptValue.asString());
        }

        public DisplayMode createFromParcel(Parcel source) {
            // Reads back the ordinal written by writeToParcel, so reordering the constants breaks
            // parcels written with the old order; an out-of-range int throws
            // ArrayIndexOutOfBoundsException.
            return DisplayMode.values()[source.readInt()];
        }

        public DisplayMode[] newArray(int size) {
            return new DisplayMode[size];
        }

        @Override
        @SneakyThrows
        public DisplayMode withPrimitive(PrimitiveWrapper primitiveWrapper) {
            // Only string primitives are accepted; anything else raises IncorrectPrimitiveType,
            // thrown unchecked through SneakyThrows.
            if (!(primitiveWrapper instanceof PrimitiveWrapper.String)) {
                throw new IncorrectPrimitiveType();
            }

            return fromOccasioString(((PrimitiveWrapper.String) primitiveWrapper).getValue());
        }
    };


    private final String occasioString;

    DisplayMode(String occasioString) { this.occasioString = occasioString; }

    private static DisplayMode fromOccasioString(String occasioString) {

        // Matching is exact and case-sensitive: "Title", "automatic" and every other unmatched
        // string all yield Automatic, and a null string makes the switch throw
        // NullPointerException.
        switch (occasioString) {
            case "title":
                return Title;
            case "icon":
                return Icon;
            default:
                return Automatic;
        }
    }


    // JavaScript

    public JavaScriptValue createJavaScriptValue() {
        // Emits the same lowercase string that with() reads, so Title becomes "title" and maps
        // back to Title.
        return JavaScriptValueFactory.create(occasioString);
    }

    // Parcelable

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    // Comparison

    @Override
    public boolean isGreaterThan(DisplayMode enumSelfType) {
        // Order is declaration order, Automatic < Title < Icon, so Icon.isGreaterThan(Title) is
        // true; a null argument makes compareTo throw NullPointerException.
        return compareTo(enumSelfType) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(DisplayMode enumSelfType) {
        return compareTo(enumSelfType) >= 0;
    }

    @Override
    public boolean isLessThan(DisplayMode enumSelfType) {
        return compareTo(enumSelfType) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(DisplayMode enumSelfType) {
        return compareTo(enumSelfType) <= 0;
    }

    // Equality

    @Override
    public boolean isEqualTo(DisplayMode enumSelfType) {
        // A null argument gives false instead of throwing; otherwise this is plain identity.
        return enumSelfType != null && this == enumSelfType;
    }

    // Primitive

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        // Feeding this wrapper back to withPrimitive returns the same constant for all three
        // values.
        return new PrimitiveWrapper.String(occasioString);
    }
}
