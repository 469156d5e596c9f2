// Stand-in: Stripe's answer callback. The Stripe Android SDK is not served and Stripe is a billing
// service.
package com.stripe.android;

public interface ApiResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
