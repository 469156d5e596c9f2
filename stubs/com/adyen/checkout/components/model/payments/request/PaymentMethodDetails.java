// Stand-in: the Adyen checkout SDK's payment method of a request, by its type. Adyen is a billing
// service and its SDK is not served.
package com.adyen.checkout.components.model.payments.request;

public class PaymentMethodDetails {
    private final String type;

    public PaymentMethodDetails(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
