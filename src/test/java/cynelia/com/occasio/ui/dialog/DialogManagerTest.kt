/*
 * Shows dialogs through DialogManager on a Robolectric activity and records the DialogEvents its
 * listener receives. The tests check which button each DialogAction lands on and what a click
 * reports.
 */
package cynelia.com.occasio.ui.dialog

import android.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.app.Activity

@RunWith(RobolectricTestRunner::class)
class DialogManagerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and event list.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<DialogEvent>()
    private val listener = object : DialogListeners.Listener() {
        override fun onEvent(event: DialogEvent) { events.add(event) }
    }

    @Test
    fun threeActionsAreOkNeutralAndCancel() {
        // After the title and message, the three actions fill the positive, neutral and negative
        // buttons in that order.
        val dialog = DialogManager.showDialog(activity, listener, "Rate", "Now?",
            DialogAction("Yes"), DialogAction("Later"), DialogAction("Never"))
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).text)
        assertEquals("Never", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // Idling the main looper runs pending work, so the click's event reaches the listener
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(DialogEvent.Button.NEUTRAL, events.single().button)
    }

    @Test
    fun choiceReportsCancelAndOkDialogTakesItsMessageFromTheFirstAction() {
        // Clicking the negative button of a choice reports the CANCEL type.
        DialogManager.showChoice(activity, listener, "Route", "Avoid?", DialogAction("Avoid"), DialogAction("Allow"))
            .getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(DialogEvent.ButtonType.CANCEL, events.single().type)

        // With no title and no message, the first action's text becomes the message and the second
        // labels the OK button.
        val ok = DialogManager.showOkDialog(activity, listener, null, null, DialogAction("It failed"), DialogAction("OK"))
        assertEquals("It failed", shadowOf(ok).message)
        // An empty negative button text means no cancel button is offered.
        assertNull(ok.getButton(AlertDialog.BUTTON_NEGATIVE).text.takeIf { it.isNotEmpty() })
    }
}
