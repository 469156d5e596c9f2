/*
 * Lists the supported barcode formats, each tied to a BarcodeEncoding and a minimum and maximum
 * count. It converts them to and from JavaScript strings, primitive wrappers and parcels. Unknown
 * names fall back to QR. Parcels carry the ordinal, so constant order is part of the stored form.
 * Ordering comparisons follow declaration order.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.loaders.BarcodeLoader.BarcodeEncoding;

import lombok.SneakyThrows;

public enum BarcodeFormat implements Type.Enum<BarcodeFormat> {

    /**
     * QR and Aztec take a count of exactly 1. Code128 and Code39 need at least 2, and
     * Integer.MAX_VALUE leaves their upper bound effectively open.
     */
    QR          ("qr", BarcodeEncoding.QR, 1, 1),
    Aztec       ("aztec", BarcodeEncoding.Aztec, 1, 1),
    Code128     ("code128", BarcodeEncoding.Code128, 2, Integer.MAX_VALUE),
    Code39      ("code39", BarcodeEncoding.Code39, 2, Integer.MAX_VALUE),
    ;

    /**
     * Public here, unlike the parse methods of the sibling enums. It is case-sensitive, so "ean13"
     * or "QR" both yield QR.
     */
    public static BarcodeFormat parse(String raw) {
        switch (raw) {

            case "qr" :         return QR;
            case "aztec" :      return Aztec;
            case "code128":     return Code128;
            case "code39":      return Code39;


        }
        return QR;
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<BarcodeFormat> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<BarcodeFormat>() {

        @Override
        public BarcodeFormat createFromParcel(Parcel value) {
            // An int outside 0..3 throws ArrayIndexOutOfBoundsException.
            return BarcodeFormat.values()[value.readInt()];
        }

        @Override
        public BarcodeFormat[] newArray(int size) {
            return new BarcodeFormat[size];
        }

        @Override
        public BarcodeFormat with(JavaScriptValue jsValue) {
            return parse(jsValue.asString());
        }

        @Override
        @SneakyThrows
        public BarcodeFormat withPrimitive(PrimitiveWrapper value) {
            // Any wrapper other than a string throws IncorrectPrimitiveType.
            if (value instanceof PrimitiveWrapper.String) {
                return parse(((PrimitiveWrapper.String) value).getValue());

            } else { throw new IncorrectPrimitiveType(); }
        }
    };

    private final String rawValue;
    /**
     * The encoding returned by getZxingFormat, fixed per constant.
     */
    private final BarcodeEncoding zxingFormat;
    private final int minCount;
    private final int maxCount;

    BarcodeFormat(String jsName, BarcodeEncoding zxingFormat, int minCount, int maxCount) {
        this.zxingFormat = zxingFormat;
        this.rawValue = jsName;
        this.minCount = minCount;
        this.maxCount = maxCount;
    };

    @Override
    public boolean isEqualTo(BarcodeFormat value) {
        return value != null && this == value;
    }

    @Override
    public boolean isGreaterThan(BarcodeFormat value) {
        // Declaration order decides, so Code39.isGreaterThan(Aztec) is true (3 > 1). A null
        // argument throws NullPointerException.
        return compareTo(value) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(BarcodeFormat value) {
        return compareTo(value) >= 0;
    }

    @Override
    public boolean isLessThan(BarcodeFormat value) {
        return compareTo(value) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(BarcodeFormat value) {
        return compareTo(value) <= 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        // Exposes the lowercase name, the same string parse maps back.
        return JavaScriptValueFactory.create(rawValue);
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    public BarcodeEncoding getZxingFormat() {
        return zxingFormat;
    }

    public int getMinCount() {
        return minCount;
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(rawValue);
    }

    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Only the ordinal is written; the encoding and counts come back with the constant.
        dest.writeInt(ordinal());
    }
}
