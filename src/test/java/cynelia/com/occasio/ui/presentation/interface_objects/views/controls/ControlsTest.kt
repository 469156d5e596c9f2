/*
 * Robolectric tests that build each form control from a JSON definition with id 1, attach it to a
 * parent backed by the test application, and drive it the way a user would. All controls share one
 * VariableScope, so bindings read from it. The switch actions that screen() wires to object 1 flip
 * the "done" variable in that scope, and a test reads "done" back to see whether an event's
 * actions ran. Building takes two steps in a fixed order: the constructor first binds the
 * definition to the scope and ViewContext, and only then creates the view for the parent.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls

import android.util.SparseArray
import app.toggle.SwitchAction
import cynelia.com.occasio.actions.ActionConstructor
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.io.types.data.individual.Url
import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.button.ButtonConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.occasio_switch.SwitchConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.slider.SliderConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.webv.WebVConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.button.Button
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.occasio_switch.Switch
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.slider.Slider
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.webv.WebV
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.text_field.TextField
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.text_field.TextFieldConstructor
import cynelia.com.occasio.io.types.data.individual.Text
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    /**
     * The parent only supplies the test application as the Android context for the views built
     * under it.
     */
    private val parent = Parent { RuntimeEnvironment.getApplication() }
    /**
     * JUnit makes a new instance for each test, so variables such as "done" start out absent in
     * every test.
     */
    private val scope = VariableScope()

    /** A screen whose object 1 flips "done" on the event (while "allowed" is not false). */
    private fun screen(event: String) = ViewContext(SparseArray<Map<String, List<ActionConstructor>>>().apply {
        // Actions are keyed first by object id and then by event name; the enabled node reads
        // "allowed", which stays unset until the button test sets it to false.
        put(1, mapOf(event to listOf(SwitchAction(JSONObject(
            """{"action":"switch","enabled":{"node":"variable","name":"allowed"},"properties":{"variable":"done"}}""")))))
    })

    /**
     * Returns null for a variable that was never set, which is how the tests check that no action
     * has run yet.
     */
    private fun variable(name: String): Type.Any<*>? = scope.getValueForVariableName(name, DefaultUpdatables.INSTANCE)

    /**
     * Wraps the properties JSON in a definition with id 1, the id screen() attaches actions to;
     * the first init binds the properties to the scope and context, and the second creates the
     * view.
     */
    private fun <V> build(constructor: ObjectConstructor.Definition<out IObjectProperties<V>>, properties: String, context: ViewContext): V =
        constructor.init(ViewObjectDefinition(JSONObject("""{"id":1,"properties":$properties}""")), scope, context).init(parent, null)

    @Test
    fun buttonRunsItsTapActionsWhileEnabled() {
        // The title text comes straight from the "title" property.
        val button = build(ButtonConstructor(), """{"title":"Go"}""", screen("tap")) as Button
        assertEquals("Go", button.titleView.text.toString())
        // "allowed" is unset here, so the action is enabled and flips "done" from absent to true.
        button.performClick()
        assertEquals(true, (variable("done") as Bool).value)
        // With "allowed" false the action is disabled, so a second click must leave "done" at true
        // instead of flipping it back.
        scope.setVariableValueForName("allowed", Bool(false))
        button.performClick()
        assertEquals(true, (variable("done") as Bool).value)
        (build(ButtonConstructor(), "{}", ViewContext()) as Button).performClick()
    }

    @Test
    fun switchSetsItsValueAndRunsChange() {
        // An initial_value of true must show as a checked switch.
        val switch = build(SwitchConstructor(), """{"initial_value":true}""", screen("change")) as Switch
        assertTrue(switch.switchView.isChecked)
        // Setting the checked state in code goes through the same listener as a user toggle, so it
        // writes Value and runs the change actions.
        switch.switchView.isChecked = false
        assertFalse((switch.properties.getProperty("Value")!!.getOptionalValue(DefaultUpdatables.INSTANCE) as Bool).value)
        assertEquals(true, (variable("done") as Bool).value)
    }

    @Test
    fun sliderMapsItsRangeBothWays() {
        val slider = build(SliderConstructor(),
            """{"minimum_value":10,"maximum_value":20,"initial_value":15}""", screen("change")) as Slider
        // The seek bar works in integer steps: 15 sits halfway between 10 and 20, so the expected
        // progress of 500 implies a 0 to 1000 scale, (15 - 10) / (20 - 10) * 1000 = 500.
        assertEquals(500, slider.seekBar.progress)
        // Calls the listener directly, as a drag by the user would (fromUser true); progress 250
        // maps back to 10 + 250 / 1000 * 10 = 12.5.
        shadowOf(slider.seekBar).onSeekBarChangeListener.onProgressChanged(slider.seekBar, 250, true)
        assertEquals(12.5, (slider.properties.getProperty("Value")!!.getOptionalValue(DefaultUpdatables.INSTANCE) as Number).toDouble(), 1e-9)
        assertEquals(true, (variable("done") as Bool).value)
    }

    @Test
    fun webViewLoadsItsUrlAndFollowsChanges() {
        // The url property is a variable node, so the page must be set in the scope before the
        // view is built.
        scope.setVariableValueForName("page", Url("http://127.0.0.1:8080/a"))
        val web = build(WebVConstructor(), """{"url":{"node":"variable","name":"page"}}""", ViewContext()) as WebV
        assertEquals("http://127.0.0.1:8080/a", shadowOf(web.webView).lastLoadedUrl)
        // Changing only the bound variable must trigger a new load, with no call made on the view.
        scope.setVariableValueForName("page", Url("http://127.0.0.1:8080/b"))
        assertEquals("http://127.0.0.1:8080/b", shadowOf(web.webView).lastLoadedUrl)
        // An empty ViewContext carries no actions, so nothing ever sets "done".
        assertNull(variable("done"))
    }

    @Test
    fun textFieldTypingSetsTextAndRunsChangeAndClearEmptiesIt() {
        val field = build(TextFieldConstructor(),
            """{"text":"Ann","placeholder":"Name","return_key_type":"search","content_type":"email"}""", screen("change")) as TextField
        // The field is a group whose first child is the EditText and whose second child is the
        // clear button clicked below.
        val edit = field.getChildAt(0) as EditText
        assertEquals("Ann", edit.text.toString())
        assertEquals("Name", edit.hint.toString())
        // A return_key_type of "search" becomes the IME search action; content_type is passed but
        // not asserted.
        assertEquals(EditorInfo.IME_ACTION_SEARCH, edit.imeOptions)
        // Showing the initial text must not count as a change.
        assertNull(variable("done"))
        // Replacing the text, as typing would, writes the Text property and runs the change
        // actions.
        edit.setText("Anna")
        assertEquals("Anna", (field.properties.getProperty("Text")!!.getOptionalValue(DefaultUpdatables.INSTANCE) as Text).value)
        assertEquals(true, (variable("done") as Bool).value)
        (field.getChildAt(1) as ImageView).performClick()
        // After the clear button (child 1) is clicked, Text holds an empty string rather than
        // null.
        assertEquals("", (field.properties.getProperty("Text")!!.getOptionalValue(DefaultUpdatables.INSTANCE) as Text).value)
    }
}
