/*
 * Lists how a column count is chosen and converts the modes between JavaScript strings, primitive
 * wrappers and parcels. Unknown names fall back to Fill. Parcels carry the ordinal, so constant
 * order matters to stored data. Ordering comparisons follow declaration order.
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

public enum ColumnCountMode implements Type.Enum<ColumnCountMode> {

    Fixed       ("fixed"),
    Fill        ("fill"),

    ;


    /**
     * The fallback is Fill, the second constant, so an unrecognised name such as "Fixed" does not
     * give ordinal 0.
     */
    private static ColumnCountMode parse(String raw) {
        switch (raw) {

            case "fixed" :      return Fixed;
            case "fill" :       return Fill;

        }
        return Fill;
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<ColumnCountMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<ColumnCountMode>() {

        @Override
        public ColumnCountMode createFromParcel(Parcel value) {
            // Only 0 and 1 are valid ordinals; others throw ArrayIndexOutOfBoundsException.
            return ColumnCountMode.values()[value.readInt()];
        }

        @Override
        public ColumnCountMode[] newArray(int size) {
            return new ColumnCountMode[size];
        }

        @Override
        public ColumnCountMode with(JavaScriptValue jsValue) {
            return parse(jsValue.asString());
        }

        @Override
        @SneakyThrows
        public ColumnCountMode withPrimitive(PrimitiveWrapper value) {
            // Non-string wrappers throw IncorrectPrimitiveType.
            if (value instanceof PrimitiveWrapper.String) {
                return parse(((PrimitiveWrapper.String) value).getValue());

            } else { throw new IncorrectPrimitiveType(); }
        }
    };

    private final String rawValue;

    ColumnCountMode(String jsName) {
        this.rawValue = jsName;
    };

    @Override
    public boolean isEqualTo(ColumnCountMode value) {
        return value != null && this == value;
    }

    @Override
    public boolean isGreaterThan(ColumnCountMode value) {
        return compareTo(value) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(ColumnCountMode value) {
        return compareTo(value) >= 0;
    }

    @Override
    public boolean isLessThan(ColumnCountMode value) {
        // Fixed.isLessThan(Fill) is true (0 < 1). A null argument throws NullPointerException.
        return compareTo(value) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(ColumnCountMode value) {
        return compareTo(value) <= 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        // Sends the lowercase rawValue that parse accepts back.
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
        // Writes the ordinal, not the name.
        dest.writeInt(ordinal());
    }
}
