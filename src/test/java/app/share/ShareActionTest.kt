/*
 * Checks the share action that ActionParser builds from JSON. The shape of the intent it sends
 * depends on what is shared. share runs the action with a Parent that returns the test
 * application, then reads the intent wrapped in EXTRA_INTENT of the next started activity.
 */
package app.share

import actions.ActionParser
import android.content.Intent
import cynelia.com.occasio.storyboard.EventContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareActionTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun share(properties: String): Intent {
        ActionParser.createAction(JSONObject("""{"action":"share","properties":$properties}"""))
            .execute(EventContext(Parent { app }, VariableScope()), false)
        return shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun aLinkAloneIsPlainTextAndTextWithALinkGoesAsOneMultipleShare() {
        // A link alone goes as text/plain with ACTION_SEND, and the link itself is the EXTRA_TEXT.
        val link = share("""{"url":"https://example.org/park"}""")
        assertEquals(Intent.ACTION_SEND, link.action)
        assertEquals("text/plain", link.type)
        assertEquals("https://example.org/park", link.getStringExtra(Intent.EXTRA_TEXT))
        val both = share("""{"text":"Hi","url":"https://example.org/park"}""")
        assertEquals(Intent.ACTION_SEND_MULTIPLE, both.action)
        assertEquals("*/*", both.type)
        assertEquals(arrayListOf<CharSequence>("Hi\nhttps://example.org/park"), both.getCharSequenceArrayListExtra(Intent.EXTRA_TEXT))
    }

    @Test(expected = JSONException::class)
    fun aShareWithoutPropertiesIsRefused() {
        ActionParser.createAction(JSONObject("""{"action":"share"}"""))
    }
}
