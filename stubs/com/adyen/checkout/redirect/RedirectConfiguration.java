// Stand-in: the Adyen checkout SDK's settings for its redirect component (client key and environment).
// Adyen is a billing service and its SDK is not served.
package com.adyen.checkout.redirect;

import android.content.Context;

import com.adyen.checkout.core.api.Environment;

public final class RedirectConfiguration {
    private final String clientKey;
    private final Environment environment;

    private RedirectConfiguration(String clientKey, Environment environment) {
        this.clientKey = clientKey;
        this.environment = environment;
    }

    public String getClientKey() {
        return clientKey;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public static final class Builder {
        private final String clientKey;
        private Environment environment = Environment.TEST;

        public Builder(Context context, String clientKey) {
            this.clientKey = clientKey;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public RedirectConfiguration build() {
            return new RedirectConfiguration(clientKey, environment);
        }
    }
}
