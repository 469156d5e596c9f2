// Stand-in: the Adyen checkout SDK's state of a payment component (the shopper's payment method).
// Adyen is a billing service and its SDK is not served.
package com.adyen.checkout.components;

import com.adyen.checkout.components.model.payments.request.PaymentComponentData;
import com.adyen.checkout.components.model.payments.request.PaymentMethodDetails;

public class PaymentComponentState<T extends PaymentMethodDetails> {
    private final PaymentComponentData<T> data;

    public PaymentComponentState(PaymentComponentData<T> data) {
        this.data = data;
    }

    public PaymentComponentData<T> getData() {
        return data;
    }
}
