/*
 * Opens NotificationMessageActivity for a notification, against a local API server started once
 * for the class, with the API base URL preference pointing at it. For a notification without
 * content, the activity fetches it, shows it in its WebView and posts a receipt, which the
 * server's state then lists. For an id the server has no notification for, it shows an error
 * dialog whose OK button finishes the activity.
 */
package cynelia.com.occasio.ui.notification

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Base64
import android.webkit.WebView
import cynelia.com.occasio.R
import cynelia.com.occasio.api.ApiConfig
import cynelia.com.occasio.api.ApiStandIn
import cynelia.com.occasio.api.ApiStandIn.await
import cynelia.com.occasio.api.ApiStandIn.call
import cynelia.com.occasio.notification.Notification
import app.metadata.AppMetadata
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
// A bare application: the app's own start would talk to the API on its own while the test does.
@Config(application = android.app.Application::class)
class NotificationMessageActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = ApiStandIn.start()
        @AfterClass @JvmStatic fun stopServer() = ApiStandIn.stop()
    }

    @Before
    fun pointAtStandIn() {
        // Before each test, sets the context AppMetadata uses and stores ApiStandIn's url as the
        // base URL.
        AppMetadata.applicationContext = RuntimeEnvironment.getApplication()
        ApiConfig.preferences().edit().putString(ApiConfig.BASE_URL_PREFERENCE, ApiStandIn.url).commit()
    }

    /**
     * Builds the activity with the parsed Notification as its extra and runs it through setup.
     */
    private fun open(payload: String) = Robolectric.buildActivity(NotificationMessageActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), NotificationMessageActivity::class.java)
            .putExtra(NotificationMessageActivity.notificationMessageTypeExtra, Notification(JSONObject(payload)))).setup().get()

    private fun shownHtml(activity: NotificationMessageActivity) =
        shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadData?.let { String(Base64.decode(it.data, Base64.DEFAULT)) }

    /**
     * Gathers every receipt id from all installations in the server state, skipping installations
     * that have no receipts.
     */
    private fun receipts() = call("_stub/state").getJSONObject("installations").let { all ->
        all.keys().asSequence().map { all.getJSONObject(it).optJSONArray("receipts") }.filterNotNull().flatMap { r -> (0 until r.length()).map { r.getInt(it) } }.toList()
    }

    @Test
    fun messageWithoutContentIsFetchedShownAndReceipted() {
        // Registers a notification with content on the server and takes the id it is given.
        val id = call("_stub/notifications", "content" to "<p>Doors open at six</p>").getInt("id")
        // The payload carries no content, so the activity has to fetch it by id.
        val activity = open("""{"id": $id, "title": "Tonight", "action": {"type": "message"}}""")

        val html = await { shownHtml(activity) }
        // The fetched content appears inside the page body.
        assertTrue(html.contains("<body><p>Doors open at six</p></body>"))
        assertEquals("Tonight", activity.supportActionBar!!.title)
        // Waits until the server lists this id among the receipts.
        await { receipts().takeIf { id in it } }
    }

    @Test
    fun refusedMessageOffersOkOnlyAndOkCloses() {
        // No notification was registered with this id on the server.
        val activity = open("""{"id": 9999, "title": "Gone", "action": {"type": "message"}}""")

        val dialog = await { ShadowAlertDialog.getLatestAlertDialog() as AlertDialog? }
        assertEquals(activity.getString(R.string.native_notifications_messageErrorDialog_message), shadowOf(dialog).message)
        // An empty negative button text means OK is the only choice offered.
        assertNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.takeIf { it.isNotEmpty() })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Clicking OK makes the activity finish, and no page was ever loaded into the WebView.
        await { activity.isFinishing.takeIf { it } }
        assertNull(shownHtml(activity))
    }
}
