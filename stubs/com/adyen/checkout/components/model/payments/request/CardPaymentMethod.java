// Stand-in: the Adyen checkout SDK's card payment method, with the card holder's name. Adyen is a
// billing service and its SDK is not served.
package com.adyen.checkout.components.model.payments.request;

public class CardPaymentMethod extends PaymentMethodDetails {
    private final String holderName;

    public CardPaymentMethod(String holderName) {
        super("scheme");
        this.holderName = holderName;
    }

    public String getHolderName() {
        return holderName;
    }
}
