package payments;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.data.individual.BaseText;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;

/**
 * The style's "payment_providers": the JSON object text that names each payment provider with its
 * settings, kept as given for the payment screens to read.
 */
public class PaymentProviderList extends BaseText<PaymentProviderList> {

    public static cynelia.com.occasio.io.types.Creator.Data<PaymentProviderList> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<PaymentProviderList>() {
        @Override
        public PaymentProviderList[] newArray(int size) {
            return new PaymentProviderList[size];
        }

        @Override
        public PaymentProviderList createFromParcel(final Parcel in) {
            return new PaymentProviderList(in.readString());
        }

        @Override
        public PaymentProviderList with(final JavaScriptValue value) {
            if (!value.isString()) throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            return new PaymentProviderList(value.asString());
        }

        @Override
        public PaymentProviderList withPrimitive(final PrimitiveWrapper primitiveWrapper) {
            if (!(primitiveWrapper instanceof PrimitiveWrapper.String)) throw new IncorrectPrimitiveType();
            return new PaymentProviderList(((PrimitiveWrapper.String) primitiveWrapper).getValue());
        }
    };

    public PaymentProviderList(final String json) {
        super(json);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getValue());
    }
}
