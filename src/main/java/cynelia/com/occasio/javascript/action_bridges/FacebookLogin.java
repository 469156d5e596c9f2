/*
 * Bridges JavaScript actions to the Facebook SDK, chosen by the "action" property. "query" reads
 * the current access token at once and "logout" calls LoginManager. "login" registers a Handlers
 * instance with FacebookLoginActivity's callback registry, then starts that activity with the
 * requested permissions and returns immediately. The SDK result later reaches Handlers as a
 * FacebookCallback, which forwards it to the script's success or error function through the
 * inherited Handlers.State and then unregisters itself, so each login's handlers serve a single
 * result.
 */
package cynelia.com.occasio.javascript.action_bridges;

import android.content.Intent;
import android.util.Log;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.javascript.JavaScriptBridge;
import cynelia.com.occasio.javascript.JavaScriptEnvironment;
import cynelia.com.occasio.javascript.JavaScriptFunction;
import cynelia.com.occasio.javascript.JavaScriptUtils;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.storyboard.EventContext;
import cynelia.com.occasio.ui.FacebookLoginActivity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class FacebookLogin extends JavaScriptBridge {
    public static final String TAG = "FacebookLogin";
    public static final String TYPE = "facebook_login";

    /**
     * Adapts FacebookCallback results to the JavaScript handler pair held by Handlers.State;
     * success and error are overridden so either outcome removes this instance from the callback
     * registry.
     */
    private static class Handlers extends cynelia.com.occasio.javascript.action_bridges.Handlers.State
            implements FacebookCallback<LoginResult> {
        public Handlers(EventContext eventContext, JavaScriptFunction successHandler, JavaScriptFunction errorHandler) {
            super(eventContext, successHandler, errorHandler);
        }

        @Override
        public void error(JavaScriptValue... returnValues) {
            super.error(returnValues);
            Log.e(TAG, "ERROR WHEN LOGGING IN VIA FACEBOOK");
            // Unregistering here covers both onCancel and onError, since both route through this
            // method.
            cynelia.com.occasio.ui.FacebookLoginActivity.FacebookLoginCallbacks.getInstance().removeCallback(this);
        }

        @Override
        public void onCancel() {
            Log.v(TAG, "LOGIN_RESULT_CANCELLED");
            // Cancellation passes true while onError passes false, so the error function's single
            // argument tells the two cases apart.
            error(JavaScriptValueFactory.create(true));
        }

        @Override
        public void onError(FacebookException error) {
            Log.v(TAG, "LOGIN_RESULT_ERROR");
            error(JavaScriptValueFactory.create(false));
        }

        @Override
        public void success(JavaScriptValue... returnValues) {
            super.success(returnValues);
            cynelia.com.occasio.ui.FacebookLoginActivity.FacebookLoginCallbacks.getInstance().removeCallback(this);
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // removeDenied is filled with the recently granted permissions, each wrapped as a
            // JavaScript string; the set is copied into a list first so it can be indexed.
            List<String> permissions = new ArrayList<>(loginResult.getRecentlyGrantedPermissions());
            JavaScriptValue[] removeDenied = new JavaScriptValue[permissions.size()];
            for (int i = 0; i < permissions.size(); i++){
                removeDenied[i] = JavaScriptValueFactory.create(permissions.get(i));
            }
            // removeGranted is filled the same way from the recently denied permissions.
            permissions = new ArrayList<>(loginResult.getRecentlyDeniedPermissions());
            JavaScriptValue[] removeGranted = new JavaScriptValue[permissions.size()];
            for (int i = 0; i < permissions.size(); i++){
                removeGranted[i] = JavaScriptValueFactory.create(permissions.get(i));
            }

            String accessToken = JavaScriptValueFactory.create(loginResult.getAccessToken().getToken()).asString();
            // The success function receives three arguments in order: the granted-permission
            // array, the denied-permission array and the token string.
            success(JavaScriptValueFactory.create(removeDenied), JavaScriptValueFactory.create(removeGranted),
                    JavaScriptValueFactory.create(accessToken));
        }
    }

    @Override
    public JavaScriptValue performAction(JavaScriptValue actionProperties) {
        String action = JavaScriptUtils.getString(actionProperties, "action");
        Log.v(TAG, "performAction action: " + action);
        switch (action) {
            case "query":
                // Returns the token string currently held by the Facebook SDK, or null when no user
                // is logged in.
                AccessToken currentToken = AccessToken.getCurrentAccessToken();
                return JavaScriptValueFactory.create(currentToken == null ? null : currentToken.getToken());
            case "login":
                JavaScriptValue[] permissionsJS = JavaScriptUtils.getArray(actionProperties, "permissions");
                // A missing "permissions" array becomes empty, so the activity always receives a
                // String array extra.
                if (permissionsJS == null) {
                    permissionsJS = new JavaScriptValue[0];
                }
                String[] permissions = new String[permissionsJS.length];
                for (int i = 0; i < permissionsJS.length; i++) {
                    permissions[i] = permissionsJS[i].asString();
                }
                final JavaScriptFunction successHandler = JavaScriptUtils.getFunction(actionProperties, "successHandler");
                final JavaScriptFunction errorHandler = JavaScriptUtils.getFunction(actionProperties, "errorHandler");

                // Registered before the activity starts; the instance removes itself once it
                // reports success or error.
                FacebookLoginActivity.FacebookLoginCallbacks.getInstance()
                        .addCallback(new Handlers(JavaScriptEnvironment.getInstance().getEventContext(), successHandler, errorHandler));

                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an Activity.
                Intent intent = new Intent(BaseOccasioApplication.getContext(), cynelia.com.occasio.ui.FacebookLoginActivity.class);
                intent
                    .putExtra("EXTRA_FB_PERMISSIONS", permissions)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                BaseOccasioApplication.getContext().startActivity(intent);
                // Login returns null at once; its outcome reaches the script only through the
                // handlers.
                break;
            case "logout":
                // Logout reports nothing back and, like an unrecognised action, falls through to
                // return null.
                LoginManager.getInstance().logOut();
                break;
        };
        return null;
    }
}
