/*
 * Menu-control position that converts between a lowercase string, used for JavaScript values and
 * string primitives, and a Parcel ordinal. Comparisons follow declaration order. CREATOR reads
 * each form and the instance methods write them.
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

public enum Position implements Type.Enum<Position> {

    Automatic("automatic"),
    Left("left"),
    Right("right");


    public static cynelia.com.occasio.io.types.Creator.Enum<Position> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<Position>() {

        public Position with(JavaScriptValue javaScriptValue) {
            return fromOccasioString(javaScriptValue.asString());
        }

        public Position createFromParcel(Parcel source) {
            // Relies on writeToParcel storing the ordinal, so the constant order is part of the
            // parcel format; an int outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return Position.values()[source.readInt()];
        }

        public Position[] newArray(int size) {
            return new Position[size];
        }

        @Override
        @SneakyThrows
        public Position withPrimitive(PrimitiveWrapper primitiveWrapper) {
            // Non-string primitives raise IncorrectPrimitiveType, which SneakyThrows lets escape
            // without a throws clause.
            if (!(primitiveWrapper instanceof PrimitiveWrapper.String)) {
                throw new IncorrectPrimitiveType();
            }

            return fromOccasioString(((PrimitiveWrapper.String) primitiveWrapper).getValue());
        }
    };


    private final String occasioString;

    Position(String occasioString) { this.occasioString = occasioString; }

    private static Position fromOccasioString(String occasioString) {

        // Case-sensitive exact match: "Left" or "center" fall to Automatic, as does "automatic"
        // itself; a null string throws NullPointerException at the switch.
        switch (occasioString) {
            case "left":
                return Left;
            case "right":
                return Right;
            default:
                return Automatic;
        }
    }


    // JavaScript

    public JavaScriptValue createJavaScriptValue() {
        // Produces the string fromOccasioString expects, so Right goes out as "right" and comes
        // back as Right.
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
    public boolean isGreaterThan(Position enumSelfType) {
        // Declaration order gives Automatic < Left < Right, so Right.isGreaterThan(Left) is true
        // and Automatic.isLessThan(Left) is true.
        return compareTo(enumSelfType) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(Position enumSelfType) {
        return compareTo(enumSelfType) >= 0;
    }

    @Override
    public boolean isLessThan(Position enumSelfType) {
        return compareTo(enumSelfType) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(Position enumSelfType) {
        return compareTo(enumSelfType) <= 0;
    }

    // Equality

    @Override
    public boolean isEqualTo(Position enumSelfType) {
        // Null yields false rather than an exception; otherwise this compares identity.
        return enumSelfType != null && this == enumSelfType;
    }

    // Primitive

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(occasioString);
    }
}
