/*
 * Tests the facebook_login bridge. query and logout act on the SDK's current AccessToken. login
 * starts FacebookLoginActivity, and that activity's outcome reaches the script's successHandler or
 * errorHandler. Before each test the SDK provider is set up and the script global outcome is
 * reset. Tests then feed a result either through the activity's result or through the
 * FacebookLoginCallbacks singleton, and idle the main looper so the handlers run.
 */
package cynelia.com.occasio.javascript.action_bridges

import android.app.Activity
import android.os.Looper
import com.facebook.AccessToken
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.LoginResult
import cynelia.com.occasio.javascript.evaluate
import cynelia.com.occasio.ui.FacebookLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // The SDK starts from the provider the manifest declares.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // outcome lives in the shared script scope, so it is reset to keep one test's value out of
        // the next.
        evaluate("var outcome = null;")
    }

    /** Runs the login bridge from script; returns the login screen it started, created. */
    private fun login(permissions: String): FacebookLoginActivity {
        evaluate("Occasio.bridge('facebook_login', {action: 'login', permissions: $permissions," +
            " successHandler: function (granted, denied, token) { outcome = 'in ' + token; }," +
            " errorHandler: function (cancelled) { outcome = 'error ' + cancelled; }})")
        // The intent is taken from the application's shadow, so the bridge starts the login screen
        // from the application.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(FacebookLoginActivity::class.java.name, intent.component!!.className)
        // Only create() is run, which is enough for the screen to start sign-in or to fail at once
        // on an empty permission list.
        return Robolectric.buildActivity(FacebookLoginActivity::class.java, intent).create().get()
    }

    /**
     * The token is for the app's own facebook_app_id and is granted email. The other arguments are
     * null.
     */
    private fun token() = AccessToken("tok", app.getString(cynelia.com.occasio.R.string.facebook_app_id), "user",
        listOf("email"), null, null, null, null, null, null)

    @Test
    fun queryHandsBackTheSignedInToken() {
        // With no current token, query gives null; once a token is set, query gives its string.
        assertNull(evaluate("Occasio.bridge('facebook_login', {action: 'query'})").asJavaScriptValue())
        AccessToken.setCurrentAccessToken(token())
        assertEquals("tok", evaluate("Occasio.bridge('facebook_login', {action: 'query'})").asString())
        // logout clears the SDK's current token.
        evaluate("Occasio.bridge('facebook_login', {action: 'logout'})")
        assertNull(AccessToken.getCurrentAccessToken())
    }

    @Test
    fun cancelledSignInReachesTheErrorHandler() {
        val activity = login("['email']")
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", signIn.intent.component!!.className)
        // A cancelled result with no data is fed back to the login screen. After the looper idles,
        // errorHandler receives cancelled = true and the screen finishes.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("error true", evaluate("outcome").asString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signInReachesTheSuccessHandlerWithItsToken() {
        login("['email']")
        // A second login pending: each handler removes itself while the result is handed on.
        evaluate("var second = null; Occasio.bridge('facebook_login', {action: 'login', permissions: ['email']," +
            " successHandler: function () { second = 'in'; }})")
        // Facebook's sign-in service isn't reached here: its result comes in as the SDK hands it on.
        FacebookLoginActivity.FacebookLoginCallbacks.getInstance().onSuccess(LoginResult(token(), null, setOf("email"), setOf()))
        shadowOf(Looper.getMainLooper()).idle()
        // successHandler receives the token string as its third argument. The second pending
        // login's handler also runs, so both are handed the same result.
        assertEquals("in tok", evaluate("outcome").asString())
        assertEquals("in", evaluate("second").asString())
    }

    @Test
    fun noPermissionsIsAnError() {
        // An empty permission list fails at creation with cancelled = false, and the screen
        // finishes without waiting for any result.
        val activity = login("[]")
        assertEquals("error false", evaluate("outcome").asString())
        assertTrue(activity.isFinishing)
        // Permissions left undefined take the same path as an empty list.
        val withoutList = login("undefined")
        assertEquals("error false", evaluate("outcome").asString())
        assertTrue(withoutList.isFinishing)
    }
}
