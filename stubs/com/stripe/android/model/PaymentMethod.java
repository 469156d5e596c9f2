// Stand-in: Stripe's payment method (its id and type) and billing details. The Stripe Android SDK
// is not served and Stripe is a billing service.
package com.stripe.android.model;

public final class PaymentMethod {
    public final String id;
    public final String type;

    public PaymentMethod(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public static final class BillingDetails {
        public final String email;
        public final String name;

        private BillingDetails(String email, String name) {
            this.email = email;
            this.name = name;
        }

        public static final class Builder {
            private String email;
            private String name;

            public Builder setEmail(String email) {
                this.email = email;
                return this;
            }

            public Builder setName(String name) {
                this.name = name;
                return this;
            }

            public BillingDetails build() {
                return new BillingDetails(email, name);
            }
        }
    }
}
