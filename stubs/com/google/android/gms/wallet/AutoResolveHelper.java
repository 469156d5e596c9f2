// Stand-in: Google Pay's (Play wallet) helper that hands a task's answer to the activity as an
// activity result. Play wallet is not served and Google Pay is a billing service. The answer comes
// on the main thread: RESULT_OK with the payment data, or RESULT_ERROR with a status.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        Intent data = new Intent();
        int resultCode;
        if (task.isSuccessful()) {
            data.putExtra(PaymentData.EXTRA, task.getResult().toJson());
            resultCode = Activity.RESULT_OK;
        } else {
            data.putExtra(STATUS, String.valueOf(task.getException()));
            resultCode = RESULT_ERROR;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        String message = data == null ? null : data.getStringExtra(STATUS);
        return message == null ? null : new Status(CommonStatusCodes.ERROR, message);
    }
}
