/*
 * Lists horizontal anchor positions and converts them between JavaScript strings, primitive
 * wrappers and parcels. Unknown names parse as Center, not as the first constant. Parcels store
 * the ordinal, so constant order is part of the parceled form. Ordering comparisons follow
 * declaration order.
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

public enum Anchor implements Type.Enum<Anchor> {

    Leading     ("leading"),
    Trailing    ("trailing"),
    Center      ("center"),

    ;


    /**
     * Case-sensitive; "bottom" or "Leading" both yield Center.
     */
    private static Anchor parse(String raw) {
        switch (raw) {

            case "leading" :    return Leading;
            case "trailing" :   return Trailing;
            case "center" :     return Center;

        }
        return Center;
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<Anchor> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<Anchor>() {

        @Override
        public Anchor createFromParcel(Parcel value) {
            // Expects an ordinal from writeToParcel in 0..2; any other int throws
            // ArrayIndexOutOfBoundsException.
            return Anchor.values()[value.readInt()];
        }

        @Override
        public Anchor[] newArray(int size) {
            return new Anchor[size];
        }

        @Override
        public Anchor with(JavaScriptValue jsValue) {
            return parse(jsValue.asString());
        }

        @Override
        @SneakyThrows
        public Anchor withPrimitive(PrimitiveWrapper value) {
            if (value instanceof PrimitiveWrapper.String) {
                return parse(((PrimitiveWrapper.String) value).getValue());

            } else { throw new IncorrectPrimitiveType(); }
        }
    };

    private final String rawValue;

    Anchor(String jsName) {
        this.rawValue = jsName;
    };

    @Override
    public boolean isEqualTo(Anchor value) {
        return value != null && this == value;
    }

    @Override
    public boolean isGreaterThan(Anchor value) {
        // Compares by declaration order: Trailing.isGreaterThan(Leading) is true (1 > 0), and
        // Center ranks highest. A null argument throws NullPointerException.
        return compareTo(value) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(Anchor value) {
        return compareTo(value) >= 0;
    }

    @Override
    public boolean isLessThan(Anchor value) {
        return compareTo(value) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(Anchor value) {
        return compareTo(value) <= 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        // Hands JavaScript the same lowercase name that parse accepts, so a round trip keeps the
        // value.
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
