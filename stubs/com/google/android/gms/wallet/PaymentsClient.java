// Stand-in: Google Pay's (Play wallet) client. Play wallet is not served and Google Pay is a
// billing service, so no payment sheet is shown: the shopper's card is a stand-in one, and its
// token ("<gateway>-" and a random part) is for the gateway the request names. A token pays
// nothing by itself; the app's backend decides the payment. A request that names no gateway fails.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class PaymentsClient {
    PaymentsClient() {
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        try {
            String gateway = new JSONObject(request.json).getJSONArray("allowedPaymentMethods").getJSONObject(0)
                    .getJSONObject("tokenizationSpecification").getJSONObject("parameters").getString("gateway");
            JSONObject tokenization = new JSONObject().put("type", "PAYMENT_GATEWAY")
                    .put("token", gateway + "-" + UUID.randomUUID());
            JSONObject method = new JSONObject().put("type", "CARD").put("description", "Stand-in card")
                    .put("tokenizationData", tokenization);
            return Tasks.forResult(new PaymentData(new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
                    .put("paymentMethodData", method).toString()));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
