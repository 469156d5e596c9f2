// Stand-in: Stripe's parameters for a new payment method (a card, or iDEAL with the shopper's
// billing details). The Stripe Android SDK is not served and Stripe is a billing service.
package com.stripe.android.model;

import java.util.Map;

public final class PaymentMethodCreateParams {
    private final String type;
    private final String last4;
    private final PaymentMethod.BillingDetails billingDetails;

    private PaymentMethodCreateParams(String type, String last4, PaymentMethod.BillingDetails billingDetails) {
        this.type = type;
        this.last4 = last4;
        this.billingDetails = billingDetails;
    }

    public static PaymentMethodCreateParams createCard(String number, int expiryMonth, int expiryYear, String cvc) {
        return new PaymentMethodCreateParams("card", number.substring(number.length() - 4), null);
    }

    public static PaymentMethodCreateParams create(Ideal ideal, PaymentMethod.BillingDetails billingDetails, Map<String, String> metadata) {
        return new PaymentMethodCreateParams("ideal", null, billingDetails);
    }

    public String getType() {
        return type;
    }

    public String getLast4() {
        return last4;
    }

    public PaymentMethod.BillingDetails getBillingDetails() {
        return billingDetails;
    }

    public static final class Ideal {
        private Ideal() {
        }

        public static final class Builder {
            public Ideal build() {
                return new Ideal();
            }
        }
    }
}
