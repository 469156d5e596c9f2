/*
 * Drives PaymentControlFragment inside a Robolectric activity and checks its buttons, the ask for
 * user details, the listener of performAction, and how activity results turn into events. Setup
 * hosts the fragment in a FrameLayout built from PaymentControlProperties, so events raised by the
 * fragment are looked up by control id in that properties' ViewContext. State is shared across
 * calls: the VariableScope that the switch actions write, the UserDetail singleton, and the global
 * JavaScript scope where the script handlers run.
 */
package cynelia.com.occasio.payments

import android.content.Intent
import android.graphics.Color
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import cynelia.com.occasio.R
import cynelia.com.occasio.api.retrofit.requests.APIAuthorizePaymentRequest
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.payments.data.user.UserDetail
import cynelia.com.occasio.payments.ui.CardDetailsMethodActivity
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.payment_control.PaymentControlFragment
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.payment_control.PaymentControlProperties
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope
import android.util.SparseArray
import app.script.ScriptAction
import app.toggle.SwitchAction
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.actions.ActionConstructor
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentControlTest {
    private lateinit var activity: FragmentActivity
    private lateinit var properties: PaymentControlProperties
    private lateinit var fragment: PaymentControlFragment
    private lateinit var buttons: LinearLayout
    private val scope = VariableScope()

    /**
     * A switch on the named variable; after one run, the tests read that variable as Bool(true).
     */
    private fun switch(variable: String): List<ActionConstructor> = listOf(SwitchAction(JSONObject("""{"action":"switch","properties":{"variable":"$variable"}}""")))

    /** The storyboard's script action, handing the event to the app script's handler of that name. */
    private fun script(handler: String): List<ActionConstructor> = listOf(ScriptAction(JSONObject("""{"action":"script","properties":{"event":"$handler"}}""")))

    private fun variable(name: String) = scope.getValueForVariableName(name, DefaultUpdatables.INSTANCE)

    @Before
    fun showControl() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The screen runs a switch for each of the control's events.
        val actions = SparseArray<Map<String, List<ActionConstructor>>>()
        // Key 5 must equal the id in the definition on the next line, or the control finds no
        // actions. Failure goes to the script handler failed, success to paid, and the ask for
        // details to the switch on "asked".
        actions.put(5, mapOf("payment_failure" to script("failed"), "payment_success" to script("paid"), "pending_user_details" to switch("asked")))
        properties = PaymentControlProperties(ViewObjectDefinition(JSONObject("""{"id":5,"type":"payment_control","properties":{}}""")), scope, ViewContext(actions))
        val container = FrameLayout(Parent { activity }, properties)
        container.id = 0x7f0a7777
        activity.setContentView(container)
        fragment = PaymentControlFragment.newInstance(twoItemOrder(), "dark", "", Color.BLUE, null)
        // commitNow creates the fragment's view at once, so the lookup on the next line finds the
        // button row.
        activity.supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
        buttons = container.findViewById(R.id.root_linear_layout_view)!!
    }

    @Test
    fun oneButtonPerMethodOfTheOrdersProviders() {
        // An order with two providers gives these three buttons in this order; index 0 is the card
        // button that the next test clicks.
        assertEquals(3, buttons.childCount)
        assertEquals(listOf("Pay by card", "iDEAL", "Google Pay"), (0 until 3).map { (buttons.getChildAt(it) as android.widget.TextView).text.toString() })
    }

    @Test
    fun pendingUserDetailsAsksThenThePaymentGoesOn() {
        // Clears the stored user through reflection, so the click cannot go on and must raise
        // pending_user_details.
        UserDetail::class.java.getDeclaredField("userJson").apply { isAccessible = true }.set(UserDetail.getInstance(), null)
        buttons.getChildAt(0).performClick()
        assertEquals(Bool(true), variable("asked"))
        // No screen is started while the details are missing.
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)

        // Once the details are set on the control, the next ask stores them and the click goes on.
        properties.userEmailAddress.setValue(Text("ana@example.com"))
        properties.userFullName.setValue(Text("Ana Lima"))
        buttons.getChildAt(0).performClick()
        assertEquals("Ana Lima", UserDetail.getInstance().userJson!!.getString("fullName"))
        val started = shadowOf(activity).nextStartedActivityForResult
        // Button 0 is "Pay by card", so the screen started is CardDetailsMethodActivity.
        assertEquals(CardDetailsMethodActivity::class.java.name, started.intent.component!!.className)
    }

    @Test
    fun anEventsListenerIsToldWhenItsLastActionDoesNotRunOrItHasNone() {
        // With closed false, the enabled condition of the list's last action fails, so that action
        // does not run.
        scope.setVariableValueForName("closed", Bool(false))
        val closed = SwitchAction(JSONObject("""{"action":"switch","enabled":{"node":"variable","name":"closed"},"properties":{"variable":"never"}}"""))
        // Id 6 matches the definition on the next line; this control has no actions for
        // payment_success.
        val actions = SparseArray<Map<String, List<ActionConstructor>>>().apply { put(6, mapOf("pending_user_details" to switch("asked") + closed)) }
        val control = PaymentControlProperties(ViewObjectDefinition(JSONObject("""{"id":6,"type":"payment_control","properties":{}}""")), scope, ViewContext(actions))
        val told = mutableListOf<String>()
        // The listener runs because the list's last action is skipped, although the switch before
        // it still sets "asked".
        control.performAction(FrameLayout(Parent { activity }, control), "pending_user_details") { _, _ -> told += "details" }
        // This event has no actions at all for the control, so the listener runs here too.
        control.performAction(FrameLayout(Parent { activity }, control), "payment_success") { _, _ -> told += "none" }
        assertEquals(Bool(true), variable("asked"))
        assertEquals(listOf("details", "none"), told)
    }

    @Test
    fun screenResultsBecomeTheControlsEventsEachWithItsOwnValues() {
        val env = JavaScriptEnvironment.getInstance()
        fun js(source: String) = env.jsContext.evaluateString(env.scope, source, "test", 1, null)
        // Global handlers log the values each event binds as this; joining the log at the end
        // shows both the order and the values of the calls.
        js("var seen = []; function paid() { seen.push('paid ' + this.Token + ' ' + this.CollectionReference); } function failed() { seen.push('failed ' + this.Flags); }")
        // Result code 82 with error flags becomes the failure event, so failed runs with
        // card_declined.
        fragment.onActivityResult(80, 82, Intent().putExtra("error_flags", StaticGenericCollection(Text("card_declined"))))
        fragment.onActivityResult(80, 81, Intent().putExtra("payment_response", APIAuthorizePaymentRequest.PaymentResponse("tok", "payment-1")))
        // A second success with other values: the expected log shows that each call sees its own
        // token and reference, not those of the first.
        fragment.onActivityResult(80, 81, Intent().putExtra("payment_response", APIAuthorizePaymentRequest.PaymentResponse("tok-2", "payment-2")))
        // Cancelling tells the screen nothing; without a response a success still runs its actions, with no token.
        fragment.onActivityResult(80, 83, Intent())
        fragment.onActivityResult(80, 81, Intent())
        // The drop-in's status "error: a|b" is a failure with flags a and b.
        fragment.onActivityResult(529, android.app.Activity.RESULT_OK, Intent().putExtra("payment_result", "error: a|b"))
        assertEquals("failed card_declined|paid tok payment-1|paid tok-2 payment-2|paid undefined undefined|failed a,b", js("seen.join('|')").toString())
        // The event values reach only the handlers' this and never land in the variable scope.
        assertNull(variable("Token"))
    }
}
