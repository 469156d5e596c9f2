/*
 * Robolectric tests for the date field and the activity indicator, each built from a JSON
 * definition with id 1 into one shared VariableScope. The screen context wires a switch action to
 * the "change" event of object 1, so a flip of the "changed" variable shows that the field fired
 * its change actions. Date values are read back in two ways: from the field's "Date" property and
 * from the text of its EditText child, which must match DateField.DATE_FORMAT.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.util.SparseArray
import android.widget.EditText
import app.toggle.SwitchAction
import cynelia.com.occasio.actions.ActionConstructor
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.DateType
import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.IObject
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.activity_indicator.ActivityIndicator
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.activity_indicator.ActivityIndicatorConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.date_field.DateField
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.date_field.DateFieldConstructor
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.utils.DimensionUtils
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class FieldAndIndicatorTest {
    private val parent = Parent { RuntimeEnvironment.getApplication() }
    private val scope = VariableScope()

    /** Object 1 flips "changed" on its "change" event. */
    private val screen = ViewContext(SparseArray<Map<String, List<ActionConstructor>>>().apply {
        // Unlike in ControlsTest there is no enabled node here, so no variable gates the flip.
        put(1, mapOf("change" to listOf(SwitchAction(JSONObject("""{"action":"switch","properties":{"variable":"changed"}}""")))))
    })

    /**
     * Uses the same two-step build as the controls tests: bind the id-1 definition to the scope
     * and screen, then create the view.
     */
    private fun <V> build(constructor: ObjectConstructor.Definition<out IObjectProperties<V>>, properties: String): V =
        constructor.init(ViewObjectDefinition(JSONObject("""{"id":1,"properties":$properties}""")), scope, screen).init(parent, null)

    /**
     * Null until the first change, since nothing sets "changed" beforehand.
     */
    private fun changed() = (scope.getValueForVariableName("changed", DefaultUpdatables.INSTANCE) as Bool?)?.value

    /**
     * Casts through IObject because the Date property lives on the object's properties, not on the
     * view's own API.
     */
    private fun date(field: DateField) =
        ((field as IObject<*>).properties as IObjectProperties<*>).getProperty("Date")!!.getOptionalValue(DefaultUpdatables.INSTANCE) as DateType

    private fun text(field: DateField) = (field.getChildAt(0) as EditText).text.toString()

    @Test
    fun pickingADateSetsItsValueAndFiresChange() {
        val field = build(DateFieldConstructor(), """{"placeholder":"Pick a day","initial_date":"2024-05-01"}""") as DateField
        // GregorianCalendar months start at 0, so month 4 here is the May of "2024-05-01".
        assertEquals(DateField.DATE_FORMAT.format(GregorianCalendar(2024, 4, 1).time), text(field))
        assertEquals("Pick a day", (field.getChildAt(0) as EditText).hint.toString())
        // Saved because the switch flips the value rather than setting it, so the test only
        // asserts that the value differs afterwards.
        val before = changed()

        // Called as the DatePickerDialog listener would be, with a null picker; months follow the
        // picker's zero-based numbering, so 5 is June.
        field.onDateSet(null, 2024, 5, 10)

        // DateType must hold the same year, zero-based month and day that the listener received.
        assertEquals(listOf(2024, 5, 10), date(field).let { listOf(it.year, it.month, it.dayOfMonth) })
        assertEquals(DateField.DATE_FORMAT.format(GregorianCalendar(2024, 5, 10).time), text(field))
        assertNotEquals(before, changed())
    }

    @Test
    fun pickerStartsWithinTheMinimumAndOkTakesItsDate() {
        // The initial date lies one month before minimum_date.
        val field = build(DateFieldConstructor(), """{"initial_date":"2024-03-01","minimum_date":"2024-04-01"}""") as DateField
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The picker opens at the minimum, 2024-04-01, which shows as month index 3, and not at
        // the earlier initial date.
        assertEquals(listOf(2024, 3, 1), dialog.datePicker.let { listOf(it.year, it.month, it.dayOfMonth) })

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The result of the positive button reaches the field through the main looper, so the
        // looper is drained before the date is read.
        shadowOf(Looper.getMainLooper()).idle()

        // Accepting without changes stores the picker's date, so the field's value moves up to the
        // minimum.
        assertEquals(listOf(2024, 3, 1), date(field).let { listOf(it.year, it.month, it.dayOfMonth) })
    }

    @Test
    fun indicatorIsSmallUnlessLarge() {
        val large = build(ActivityIndicatorConstructor(), """{"color":"ffff0000","indicator_size":"large"}""") as ActivityIndicator
        val small = build(ActivityIndicatorConstructor(), "{}") as ActivityIndicator
        // An indicator_size of "large" gives a 40dp spinner; the color is passed but not checked.
        assertEquals(DimensionUtils.dpToPixels(40), large.progressBarSpinner.layoutParams.width)
        // Without a size the spinner is 20dp.
        assertEquals(DimensionUtils.dpToPixels(20), small.progressBarSpinner.layoutParams.height)
    }
}
