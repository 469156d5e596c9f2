// Stand-in: the Adyen drop-in's payment service, which the drop-in screen hands the shopper's
// payment and its follow-up details to. Adyen is a billing service and its SDK is not served; the
// drop-in screen is not rebuilt. The screen's order data comes with the start intent (extra
// "additional_data"); the results the service sends are kept for the screen in sentResults.
package com.adyen.checkout.dropin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.adyen.checkout.components.ActionComponentData;
import com.adyen.checkout.components.PaymentComponentState;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class DropInService extends Service {
    public final List<DropInServiceResult> sentResults = new ArrayList<>();
    private Bundle additionalData;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            additionalData = intent.getBundleExtra("additional_data");
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected Bundle getAdditionalData() {
        return additionalData;
    }

    public abstract void onPaymentsCallRequested(PaymentComponentState<?> paymentComponentState, JSONObject paymentComponentJson);

    public abstract void onDetailsCallRequested(ActionComponentData actionComponentData, JSONObject actionComponentJson);

    public void sendResult(DropInServiceResult result) {
        sentResults.add(result);
    }
}
