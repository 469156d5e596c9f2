// Stand-in: the Adyen checkout SDK's settings for its adyen3ds2 component (client key and environment).
// Adyen is a billing service and its SDK is not served.
package com.adyen.checkout.adyen3ds2;

import android.content.Context;

import com.adyen.checkout.core.api.Environment;

public final class Adyen3DS2Configuration {
    private Adyen3DS2Configuration() {
    }

    public static final class Builder {
        public Builder(Context context, String clientKey) {
        }

        public Builder setEnvironment(Environment environment) {
            return this;
        }

        public Adyen3DS2Configuration build() {
            return new Adyen3DS2Configuration();
        }
    }
}
