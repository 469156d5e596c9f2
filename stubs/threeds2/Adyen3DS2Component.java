// Stand-in: the Adyen checkout SDK's 3-D Secure 2 component, under the package the app imports it
// from. Adyen is a billing service and its SDK is not served, and the card issuer's challenge can't
// be had. A threeDS2 action is answered on the main thread as a challenge that was not passed
// (transStatus "N"); the app sends that result on to its backend, which decides the payment.
package threeds2;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.adyen.checkout.adyen3ds2.Adyen3DS2Configuration;
import com.adyen.checkout.components.ActionComponentData;
import com.adyen.checkout.components.model.payments.response.Action;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Adyen3DS2Component {
    public static final Provider PROVIDER = new Provider();

    private final List<Observer<ActionComponentData>> observers = new ArrayList<>();

    private Adyen3DS2Component() {
    }

    public void observe(LifecycleOwner owner, Observer<ActionComponentData> observer) {
        observers.add(observer);
    }

    public void handleAction(Activity activity, Action action) {
        JSONObject details = new JSONObject();
        try {
            details.put("threeDSResult", new JSONObject().put("transStatus", "N").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ActionComponentData data = new ActionComponentData(action.getPaymentData(), details);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Observer<ActionComponentData> observer : new ArrayList<>(observers)) {
                observer.onChanged(data);
            }
        });
    }

    public static final class Provider {
        public Adyen3DS2Component get(FragmentActivity owner, Application application, Adyen3DS2Configuration configuration) {
            return new Adyen3DS2Component();
        }
    }
}
