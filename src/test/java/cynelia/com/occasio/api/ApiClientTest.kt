/*
 * Drives the API client end to end against the local HTTP server run by ApiStandIn. Each test
 * triggers a client call, then uses await to poll the server's recorded state: installations keyed
 * by token, holding their device statuses, push tokens, location reports, receipts and payments.
 * await idles the main looper between tries. Before each test the base URL preference is pointed
 * at the server, and after each one the drop count is reset to 0, so that dropped connections set
 * by one test do not leak into the next.
 */
package cynelia.com.occasio.api

import android.os.Build
import app.download.AsyncResponseCallback
import app.download.OkHttpClientProvider
import app.metadata.AppMetadata
import cynelia.com.app.BuildConfig
import cynelia.com.occasio.api.ApiStandIn.await
import cynelia.com.occasio.api.ApiStandIn.call
import cynelia.com.occasio.api.ApiStandIn.installation
import cynelia.com.occasio.api.retrofit.ErrorResponse
import cynelia.com.occasio.api.retrofit.ThreadedRetrofitCallback
import cynelia.com.occasio.api.retrofit.requests.APIDevice
import cynelia.com.occasio.api.retrofit.requests.APIInstallation
import cynelia.com.occasio.api.retrofit.requests.APILocation
import cynelia.com.occasio.api.retrofit.requests.APINotification
import cynelia.com.occasio.api.retrofit.requests.APIPushToken
import cynelia.com.occasio.api.retrofit.requests.APIRequestUtils
import cynelia.com.occasio.api.retrofit.requests.OkHttpFactory
import cynelia.com.occasio.update_notifications.Observer
import cynelia.com.occasio.update_notifications.UpdatablesSet
import cynelia.com.occasio.update_notifications.UpdateManager
import cynelia.com.occasio.utils.IsoDateFormatter
import cynelia.com.occasio.utils.Location
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.util.Date

@RunWith(RobolectricTestRunner::class)
// A bare application: the app's own start would talk to the API on its own while the test does.
@Config(application = android.app.Application::class)
class ApiClientTest {
    companion object {
        /**
         * One server process serves every test, so its state builds up; tests either compare
         * against a count read first or look up their own token.
         */
        @BeforeClass @JvmStatic fun startServer() = ApiStandIn.start()
        @AfterClass @JvmStatic fun stopServer() = ApiStandIn.stop()
    }

    /**
     * A getter, so each use calls ApiConfig.preferences() at that moment, after pointAtStandIn has
     * set the application context.
     */
    private val preferences get() = ApiConfig.preferences()

    @Before
    fun pointAtStandIn() {
        AppMetadata.applicationContext = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the URL is stored before the test's first request.
        preferences.edit().putString(ApiConfig.BASE_URL_PREFERENCE, ApiStandIn.url).commit()
    }

    @After
    fun stopDropping() {
        call("_stub/drop", "count" to "0")
    }

    /**
     * Polls until the client has stored a token.
     */
    private fun installationToken(): String = await { preferences.getString("installation_token", null) }

    private fun installed(): APIInstallation.Installation {
        var installed: APIInstallation.Installation? = null
        // The listener may fire on a later looper turn, so await polls the captured installation.
        APIInstallation.getInstance().getInstallationToken(listener { installed = it })
        return await { installed }
    }

    private fun listener(onSuccess: (APIInstallation.Installation) -> Unit) = object : APIInstallation.Listener {
        // Any initiation failure fails the test from inside the callback.
        override fun onInitiationFailure(t: Throwable) = throw AssertionError(t)
        override fun onInitiationSuccess(installation: APIInstallation.Installation, listener: APIInstallation.Listener) = onSuccess(installation)
    }

    @Test
    fun installationTokenIsFetchedOnceAndReused() {
        val before = call("_stub/state").getJSONObject("installations").length()
        val tokens = mutableListOf<String>()
        // Sends two requests before either has completed, and collects each callback's token.
        repeat(2) { APIInstallation.getInstance().getInstallationToken(listener { tokens += it.token }) }
        await { tokens.takeIf { it.size == 2 } }
        // Sends a third request after the first two finish; it is checked with no await, so it
        // must be answered at once from the stored token.
        APIInstallation.getInstance().getInstallationToken(listener { tokens += it.token })

        assertEquals(3, tokens.size)
        assertEquals(1, tokens.toSet().size)
        // The server gained exactly one installation for all three requests.
        assertEquals(before + 1, call("_stub/state").getJSONObject("installations").length())
        // The server recorded the authorization as "Key " followed by the build's API key.
        assertEquals("Key " + BuildConfig.API_KEY, installation(tokens[0]).getString("authorization"))
    }

    @Test
    fun existingTokenIsNullUntilInstalledAndItsReadersAreTold() {
        val updatables = UpdatablesSet()
        // With no installation yet, the call returns null and adds one update manager to the given
        // set, which the test then observes.
        assertNull(APIInstallation.getInstance().getExistingInstallationToken(updatables))
        var told = false
        // Managers hold observers weakly: the test keeps its own until the end.
        val observer = object : Observer() { override fun update() { told = true } }
        (updatables.single() as UpdateManager).add(observer)

        // Installing notifies the observer that was registered before the token existed.
        val token = installed().token
        assertTrue(told)
        observer.removeFromAllUpdateManagers()
        // Once installed, the token comes back directly, here looked up with a fresh set.
        assertEquals(token, APIInstallation.getInstance().getExistingInstallationToken(UpdatablesSet()))
    }

    @Test
    fun deviceStatusIsSent() {
        APIDevice.sendDeviceStatus()
        val token = installationToken()
        // optJSONObject gives null until a status is recorded under the stored token, so await
        // keeps polling.
        val status = await { installation(token).getJSONArray("device_statuses").optJSONObject(0) }
        assertEquals(Build.VERSION.RELEASE, status.getString("os_version"))
        assertEquals(BuildConfig.VERSION_NAME, status.getString("app_version"))
    }

    @Test
    fun pushTokenIsSentOnce() {
        // Seeds a push id that is not yet marked as sent.
        preferences.edit().putString("SP_GCM_ID", "push-1").putBoolean("SP_SENT_GCM_TOKEN", false).commit()
        APIPushToken.sendPushToken()
        // Waits until the client marks the push token as sent.
        await { preferences.getBoolean("SP_SENT_GCM_TOKEN", false).takeIf { it } }
        // A second push send follows; the device status after it marks when to check, and the
        // server must still hold only one push token.
        APIPushToken.sendPushToken()
        APIDevice.sendDeviceStatus()
        val sent = await { installation(installationToken()).takeIf { it.getJSONArray("device_statuses").length() == 1 } }

        assertEquals(1, sent.getJSONArray("push_tokens").length())
        assertEquals("push-1", sent.getJSONArray("push_tokens").getJSONObject(0).getString("token"))
    }

    @Test
    fun locationReportIsSent() {
        // Accuracy is left null, so the report must not contain an accuracy field.
        APILocation.sendLocationReport(Location(1_700_000_000_000, 51.5, -0.12, null))
        val report = await { installation(installationToken()).getJSONArray("location_reports").optJSONObject(0) }
        assertEquals("51.5", report.getString("latitude"))
        // The time is compared through the client's own ISO formatter.
        assertEquals(IsoDateFormatter.getInstance().formatDate(Date(1_700_000_000_000)), report.getString("time"))
        assertFalse(report.has("accuracy"))
    }

    /**
     * Records which handler callback ran; content and retryable stay null until then, and that
     * null is what await polls on.
     */
    private class Outcome : APINotification.Handler {
        var content: String? = null
        var retryable: Boolean? = null
        override fun onSuccess(id: Int, content: String?) { this.content = content }
        override fun onFailure(retryable: Boolean) { this.retryable = retryable }
    }

    @Test
    fun notificationActionIsFetchedAndItsReceiptSent() {
        // Asks the server to create a notification and returns its id.
        val id = call("_stub/notifications", "content" to "<p>Doors open</p>").getInt("id")
        val outcome = Outcome()
        APINotification.fetchNotificationAction(id, outcome)
        assertEquals("<p>Doors open</p>", await { outcome.content })

        APINotification.sendNotificationActionReceipt(id)
        // takeIf waits for exactly one receipt.
        val receipts = await { installation(installationToken()).getJSONArray("receipts").takeIf { it.length() == 1 } }
        assertEquals(id, receipts.getInt(0))
    }

    @Test
    fun errorStatusAndDroppedConnectionReachTheFailurePaths() {
        val refused = Outcome()
        // An id the server does not have ends as a failure that is not retryable.
        APINotification.fetchNotificationAction(9999, refused)
        assertEquals(false, await { refused.retryable })

        // With connections dropped, the same call ends as a retryable failure.
        call("_stub/drop", "count" to "100")
        val dropped = Outcome()
        APINotification.fetchNotificationAction(1, dropped)
        assertEquals(true, await { dropped.retryable })

        var failure: IOException? = null
        // A raw call through the shared OkHttp client reaches onThreadedFailure with the
        // IOException while drops are on.
        OkHttpClientProvider.getClient().newCall(Request.Builder().url(ApiStandIn.url + "device/status").build())
            .enqueue(object : AsyncResponseCallback<String>() {
                override fun onAsyncResponse(call: Call, response: Response) = response.body!!.string()
                override fun onThreadedResponse(result: String?) = throw AssertionError(result)
                override fun onThreadedFailure(call: Call, e: IOException) { failure = e }
            })
        await { failure }
    }

    @Test
    fun unknownInstallationTokenIsReplacedAndTheRequestSentAgain() {
        // A well-formed token that the server never issued.
        preferences.edit().putString("installation_token", "0d9c0d1e-0000-4000-8000-000000000000").commit()
        APIDevice.sendDeviceStatus()
        // The client must replace the token and resend; await ends once the stored token no longer
        // starts with the old prefix.
        val token = await { preferences.getString("installation_token", null)?.takeIf { it.startsWith("0d9c0d1e").not() } }
        // The resent status is filed under the new token.
        await { installation(token).getJSONArray("device_statuses").optJSONObject(0) }
    }

    @Test
    fun droppedRequestsAreRetriedUntilTheRetriesRunOut() {
        val api = installed().occasioInstalledAPI
        // Two dropped connections are absorbed by retrying, so the status still arrives.
        call("_stub/drop", "count" to "2")
        APIDevice.sendDeviceStatus()
        await { installation(installationToken()).getJSONArray("device_statuses").optJSONObject(0) }

        call("_stub/drop", "count" to "100")
        var result: String? = null
        // With drops left on, the retries run out and only onThreadedFailureAfterRetries sets the
        // result.
        api.sendDeviceStatus(APIRequestUtils.createFormDataRequestBody(mapOf())).enqueue(
            object : ThreadedRetrofitCallback.ResponseCallback<ResponseBody, String, ErrorResponse>(2) {
                override fun onAsyncResponseSuccessful(body: ResponseBody) = "sent"
                override fun onAsyncResponseUnsuccessful(code: Int, errorBody: ResponseBody) = ErrorResponse(code, errorBody)
                override fun onThreadedResponseSuccessful(sent: String?) { result = sent }
                override fun onThreadedResponseUnsuccessful(error: ErrorResponse?) { result = "refused" }
                override fun onThreadedFailureAfterRetries(call: retrofit2.Call<ResponseBody>, t: Throwable) { result = "failed" }
            })
        assertEquals("failed", await { result })
    }

    @Test
    fun paymentCallsReachTheBackend() {
        val installation = installed()
        val api = installation.occasioInstalledAPIV2
        val order = OkHttpFactory.getBody("""{"orderId":"7"}""", OkHttpFactory.getJsonMediaType())
        val processed = api.processPayment(ApiConfig.currentConfig(), order).execute().body()!!.string()
        // The reply carries resultCode Refused under integration.parameters.
        assertEquals("Refused", JSONObject(processed).getJSONObject("integration").getJSONObject("parameters").getString("resultCode"))
        assertTrue(api.authorizePayment(authorization(), order).execute().isSuccessful)

        val payments = installation(installation.token).getJSONArray("payments")
        // Index 1 holds the authorize call, recorded after the process call.
        assertEquals("/payments/authorize", payments.getJSONObject(1).getString("endpoint"))
        assertEquals("""{"orderId":"7"}""", payments.getJSONObject(1).getString("order"))
    }

    @Test
    fun requestRules() {
        // Method names map to HTTP verbs, and an unknown name or null falls back to GET.
        assertEquals("DELETE", APIRequestUtils.getHttpMethodType("delete"))
        assertEquals("GET", APIRequestUtils.getHttpMethodType("fetch"))
        assertEquals("GET", APIRequestUtils.getHttpMethodType(null))
        val form = APIRequestUtils.createFormDataRequestBody(mapOf("a" to 1, "b" to null)) as okhttp3.FormBody
        // The null entry is left out of the form, so one field remains.
        assertEquals(1, form.size)
        preferences.edit().putString(ApiConfig.BASE_URL_PREFERENCE, "http://127.0.0.1:1/api").commit()
        // getBaseUrl adds the trailing slash that the stored URL lacks.
        assertEquals("http://127.0.0.1:1/api/", ApiConfig.getBaseUrl())
    }
}
