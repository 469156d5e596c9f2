// Stand-in: the Adyen checkout SDK's follow-up action that the backend answers with (type
// "redirect" with a url, or "threeDS2" with a token), read from its JSON. Adyen is a billing
// service and its SDK is not served.
package com.adyen.checkout.components.model.payments.response;

import org.json.JSONObject;

public class Action {
    public static final Serializer SERIALIZER = new Serializer();

    private final JSONObject json;

    private Action(JSONObject json) {
        this.json = json;
    }

    public String getType() {
        return json.optString("type", null);
    }

    public String getPaymentData() {
        return json.optString("paymentData", null);
    }

    public String getUrl() {
        return json.optString("url", null);
    }

    public static final class Serializer {
        public Action deserialize(JSONObject json) {
            return new Action(json);
        }
    }
}
