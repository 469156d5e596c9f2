// Stand-in: the Adyen checkout SDK's settings for its redirect component (client key and environment).
// Adyen is a billing service and its SDK is not served.
package com.adyen.checkout.redirect;

import android.content.Context;

import com.adyen.checkout.core.api.Environment;

public final class RedirectConfiguration {
    private RedirectConfiguration() {
    }

    public static final class Builder {
        public Builder(Context context, String clientKey) {
        }

        public Builder setEnvironment(Environment environment) {
            return this;
        }

        public RedirectConfiguration build() {
            return new RedirectConfiguration();
        }
    }
}
