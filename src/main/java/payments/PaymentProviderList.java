/*
 * Holds the payment provider settings as raw JSON text and, on request, turns them into the
 * payment methods an order can offer. CREATOR builds an instance from a parcel, a script string or
 * a string primitive. writeToParcel writes the same text back, so the text passes through a parcel
 * unchanged. The JSON is parsed only in getPaymentMethods, anew on each call.
 */
package payments;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.data.individual.BaseText;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.io.types.data.individual.Enumeration;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.payments.providers.PaymentProvider;
import paymentmethods.PaymentMethodViewFactory;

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
            // Any script value that is not a string is refused instead of being converted.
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

    /**
     * Each method of the order's providers, in the order's order, with the provider that the style
     * sets up for it. Providers the style doesn't name are skipped.
     */
    public Map<PaymentMethodViewFactory, PaymentProvider> getPaymentMethods(List<Enumeration> orderProviders) {
        // LinkedHashMap keeps each key at its first insertion position. Methods therefore follow
        // the order's providers first to last, and within a provider they follow methodsOf. A
        // method reached twice keeps its first place but maps to the later provider. For example,
        // if two listed providers both yield card, card stays where the first put it and maps to
        // the second.
        Map<PaymentMethodViewFactory, PaymentProvider> methods = new LinkedHashMap<>();
        try {
            // Text that is not a JSON object throws JSONException, which is rethrown below.
            JSONObject settings = new JSONObject(getValue());
            for (Enumeration name : orderProviders) {
                // optJSONObject gives null both for a missing name and for a value that is not an
                // object, so both cases are skipped.
                JSONObject provider = settings.optJSONObject(name.getValue());
                if (provider == null) continue;
                PaymentProvider created = PaymentProvider.create(name.getValue(), provider);
                for (PaymentMethodViewFactory method : PaymentMethodViewFactory.methodsOf(created)) {
                    methods.put(method, created);
                }
            }
        } catch (JSONException e) {
            // Malformed settings fail the call instead of giving an empty map.
            throw new IllegalStateException(e);
        }
        return methods;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getValue());
    }
}
