// Stand-in: the Adyen checkout SDK's result of a follow-up action (redirect or 3-D Secure): the
// details that are sent on to the backend. Adyen is a billing service and its SDK is not served.
package com.adyen.checkout.components;

import org.json.JSONObject;

public class ActionComponentData {
    private final String paymentData;
    private final JSONObject details;

    public ActionComponentData(String paymentData, JSONObject details) {
        this.paymentData = paymentData;
        this.details = details;
    }

    public String getPaymentData() {
        return paymentData;
    }

    public JSONObject getDetails() {
        return details;
    }
}
