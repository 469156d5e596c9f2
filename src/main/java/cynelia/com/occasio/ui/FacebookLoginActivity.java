/*
 * Activity that runs a read-permission login with the permissions passed in its intent and closes
 * itself once the login result arrives. onCreate registers the shared callback manager with the
 * FacebookLoginCallbacks singleton and then starts the login. When no permissions were given, it
 * reports an error and finishes instead. onActivityResult passes the result to the callback
 * manager, which delivers it to the singleton, and the singleton relays it to every registered
 * callback.
 */
package cynelia.com.occasio.ui;

import android.content.Intent;
import android.os.Bundle;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.logging.Logger;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * An {@link android.app.Activity} that does logins using the necessary permissions.
 *
 */
public class FacebookLoginActivity extends DelegateActivity
{
    public FacebookLoginActivity() {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // finish runs only when the callback manager reports that it handled this result, so
        // unrelated results leave the activity open.
        final boolean performed =
                BaseOccasioApplication.getCallbackManager().onActivityResult(
                        requestCode, resultCode, data
                );

        if(performed) finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered on each create and before the login starts, so this login's result reaches
        // the shared relay.
        LoginManager.getInstance().registerCallback(
                BaseOccasioApplication.getCallbackManager(),
                FacebookLoginCallbacks.getInstance()
        );

        // The array of permissions requested by the client.
        String[] permissions = getIntent().getStringArrayExtra("EXTRA_FB_PERMISSIONS");

        // A null extra and an empty array both count as no permissions.
        if(
                null != permissions
                && 0 != permissions.length
                )
        {
            LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    Arrays.asList(permissions)
            );

        }
        else
        {
            // Listeners get an error instead of no answer, and the activity closes without
            // starting a login.
            FacebookLoginCallbacks.getInstance().onError(
                    new FacebookException("No requested permissions")
            );
            finish();
        }
    }

    /**
     * Single fan-out for login results, created on first use. Callbacks are held in a HashSet, so
     * adding the same one twice notifies it once, and callers remove their own: each result is
     * handed to a copy of the set.
     */
    public static class FacebookLoginCallbacks
            implements com.facebook.FacebookCallback<LoginResult>
    {
        private static FacebookLoginCallbacks instance;

        private final Set<FacebookCallback<LoginResult>> callbacks;

        private FacebookLoginCallbacks()
        {
            callbacks = new HashSet<>();
        }

        /**
         * Created lazily on the first call; every caller then shares the same callback set.
         */
        public static FacebookLoginCallbacks getInstance()
        {
            if(null == instance)
            {
                instance = new FacebookLoginCallbacks();
            }

            return instance;
        }

        public void addCallback(FacebookCallback<LoginResult> callback)
        {
            callbacks.add(callback);
        }

        @Override
        public void onSuccess(LoginResult loginResult)
        {
            for(FacebookCallback<LoginResult> callback : new HashSet<>(callbacks))
            {
                callback.onSuccess(loginResult);
            }
        }

        public void removeCallback(FacebookCallback<LoginResult> callback)
        {
            callbacks.remove(callback);
        }

        @Override
        public void onCancel()
        {
            for(FacebookCallback<LoginResult> callback : new HashSet<>(callbacks))
            {
                callback.onCancel();
            }
        }

        @Override
        public void onError(FacebookException error)
        {
            for(FacebookCallback<LoginResult> callback : new HashSet<>(callbacks))
            {
                callback.onError(error);
            }

            // The error is also logged, after every callback has run.
            Logger.logError(error.getMessage());
        }
    }
}
