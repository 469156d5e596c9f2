// Stand-in: Stripe's client, which would register a payment method with Stripe's servers. The
// Stripe Android SDK is not served and Stripe is a billing service, so it is not rebuilt: the
// payment method gets a local id ("pm_" and a random part), answered on the main thread. Making a
// payment method charges nothing; the app's backend decides the payment.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;

import java.util.UUID;

public final class Stripe {
    public Stripe(Context context, String publishableKey, String stripeAccountId) {
    }

    public void createPaymentMethod(PaymentMethodCreateParams params, ApiResultCallback<PaymentMethod> callback) {
        PaymentMethod method = new PaymentMethod("pm_" + UUID.randomUUID().toString().replace("-", ""), params.getType());
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(method));
    }
}
