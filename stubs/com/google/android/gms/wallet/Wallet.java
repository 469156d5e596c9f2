// Stand-in: Google Pay's (Play wallet) entry point. Play wallet is not served and Google Pay is a
// billing service, so it is not rebuilt.
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {
    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Activity activity) {
        return new PaymentsClient();
    }
}
