// Stand-in: the Adyen checkout SDK's redirect component, under the package the app imports it
// from. Adyen is a billing service and its SDK is not served. A redirect action opens its url in
// the browser; the bank's return to the app (the return url, with its query) is handed to the
// observers as the action's details, which the app sends on to its backend. It decides nothing
// about the payment.
package redirect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.adyen.checkout.components.ActionComponentData;
import com.adyen.checkout.components.model.payments.response.Action;
import com.adyen.checkout.redirect.RedirectConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class RedirectComponent {
    public static final Provider PROVIDER = new Provider();

    private final List<Observer<ActionComponentData>> observers = new ArrayList<>();
    private String paymentData;

    private RedirectComponent() {
    }

    /** Where the bank sends the shopper back: this app's own scheme. */
    public static String getReturnUrl(Context context) {
        return "adyencomponent://" + context.getPackageName();
    }

    public void observe(LifecycleOwner owner, Observer<ActionComponentData> observer) {
        observers.add(observer);
    }

    public void handleAction(Activity activity, Action action) {
        paymentData = action.getPaymentData();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action.getUrl())));
    }

    public void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        JSONObject details = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                details.put(name, uri.getQueryParameter(name));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ActionComponentData data = new ActionComponentData(paymentData, details);
        for (Observer<ActionComponentData> observer : new ArrayList<>(observers)) {
            observer.onChanged(data);
        }
    }

    public static final class Provider {
        public RedirectComponent get(FragmentActivity owner, Application application, RedirectConfiguration configuration) {
            return new RedirectComponent();
        }
    }
}
