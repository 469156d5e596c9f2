// Stand-in: Google Pay's (Play wallet) request for payment data, kept as its JSON. Play wallet is
// not served and Google Pay is a billing service.
package com.google.android.gms.wallet;

public final class PaymentDataRequest {
    final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }
}
