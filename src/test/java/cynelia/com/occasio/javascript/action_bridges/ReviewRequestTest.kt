/*
 * Tests the review_request bridge's dialog and how each answer sets the next ask time, stored in
 * preferences as PREFERENCE_FLOAT_NEXT_ASK. askFromScript runs ReviewRequest inside a script
 * function call, through an EventContext whose host is a PlainDelegateActivity. answer clicks one
 * button and returns the stored time minus the time just before the click. Writing 0 to the stored
 * time lets the dialog show again.
 */
package cynelia.com.occasio.javascript.action_bridges

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.pelvirel.pelvirel.util.ApplicationContextProvider
import cynelia.com.occasio.api.ApiConfig
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.javascript.JavaScriptFunction
import cynelia.com.occasio.javascript.JavaScriptValueFactory
import cynelia.com.occasio.storyboard.EventContext
import cynelia.com.occasio.ui.PlainDelegateActivity
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.variables_scope.VariableScope
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Scriptable
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ReviewRequestTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: Parent

    @Before
    fun start() {
        // The provider is set up so that ApplicationContextProvider has a context.
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        val activity = Robolectric.buildActivity(PlainDelegateActivity::class.java).setup().get()
        // The host hands the activity out as context, and the dialog is built on it.
        host = object : Parent { override fun getContext(): Context = activity }
    }

    /** The script's handler calls the bridge, as performNativeAction("review_request") does. */
    private fun askFromScript(): AlertDialog? {
        // Resetting first means a null result shows that this call showed no dialog.
        ShadowAlertDialog.reset()
        val handler = object : BaseFunction() {
            override fun call(cx: org.mozilla.javascript.Context, scope: Scriptable, thisObj: Scriptable?, args: Array<Any?>) =
                ReviewRequest().performAction(JavaScriptValueFactory.create())
        }
        // Wrapping the handler in JavaScriptFunction makes ReviewRequest run within a script call,
        // as performNativeAction would run it.
        JavaScriptEnvironment.getInstance().call(EventContext(host, VariableScope()), JavaScriptFunction(handler))
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?
    }

    private fun answer(button: Int): Long {
        val before = System.currentTimeMillis()
        askFromScript()!!.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // -1 is returned if nothing was stored. The difference is the wait set by the answer, in
        // milliseconds.
        return ApiConfig.preferences().getLong("PREFERENCE_FLOAT_NEXT_ASK", -1) - before
    }

    /**
     * A 5000 ms tolerance covers the time between measuring before and the bridge reading the
     * clock.
     */
    private fun assertDays(days: Long, waited: Long) = assertEquals(TimeUnit.DAYS.toMillis(days).toDouble(), waited.toDouble(), 5000.0)

    @Test
    fun theThreeAnswersSetTheNextAsk() {
        // Neutral sets the next ask 7 days ahead, and until then askFromScript shows no dialog.
        assertDays(7, answer(DialogInterface.BUTTON_NEUTRAL))
        assertNull(askFromScript())

        // 0 puts the next ask in the past, so the dialog shows again.
        ApiConfig.preferences().edit().putLong("PREFERENCE_FLOAT_NEXT_ASK", 0).commit()
        assertDays(365, answer(DialogInterface.BUTTON_NEGATIVE))

        ApiConfig.preferences().edit().putLong("PREFERENCE_FLOAT_NEXT_ASK", 0).commit()
        assertDays(365, answer(DialogInterface.BUTTON_POSITIVE))
        // without Play the review opens the store page, as a new task from the application
        var store: Intent? = null
        // Polls up to 200 times, idling the looper and sleeping 10 ms each time (about 2 s in
        // all), because the store intent may arrive later than the click.
        repeat(200) { if (store == null) { shadowOf(Looper.getMainLooper()).idle(); store = shadowOf(app).nextStartedActivity; Thread.sleep(10) } }
        assertEquals("market://details?id=" + app.packageName, store!!.dataString)
        assertTrue(store!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
