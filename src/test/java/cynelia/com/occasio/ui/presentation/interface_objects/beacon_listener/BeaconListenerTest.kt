/*
 * Checks a beacon listener object, which runs its "enter" actions for beacons reported to the
 * shared BeaconScanner only when they match its pattern's UUID and, when the pattern sets one, its
 * major value. A listener is built in two steps: the constructor's init takes the definition,
 * scope and ViewContext, and the properties' init then takes a parent, which may be null. Both
 * tests map object 3's "enter" event to switching "seen", so null means no action ran. The second
 * test builds the listener inside a started screen and expects it to stop reacting once that
 * activity is destroyed.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.beacon_listener

import android.os.Looper
import android.util.SparseArray
import app.toggle.SwitchAction
import beacon.scanner.BeaconScanner
import cynelia.com.occasio.actions.ActionConstructor
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.region.beacon.manager.Beacon
import cynelia.com.occasio.ui.MainActivity
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconListenerTest {
    /**
     * The UUID every matching beacon must report.
     */
    private val uuid = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E"

    @Test
    fun firesForReportedBeaconsThatMatchItsPatternOnly() {
        val scope = VariableScope()
        val screen = ViewContext(SparseArray<Map<String, List<ActionConstructor>>>().apply {
            put(3, mapOf("enter" to listOf(SwitchAction(JSONObject("""{"action":"switch","properties":{"variable":"seen"}}""")))))
        })
        val definition = ViewObjectDefinition(JSONObject(
            """{"id":3,"properties":{"beacon":{"type":"ibeacon","uuid":"$uuid","major":7}}}"""))
        // built with no parent, as the app's start builds Occasio.json's top-level objects
        BeaconListenerConstructor().init(definition, scope, screen).init(null, null)
        // Null while "seen" is unset, true after one enter event.
        fun seen() = (scope.getValueForVariableName("seen", DefaultUpdatables.INSTANCE) as Bool?)?.value

        // Right UUID but major 8 against the pattern's 7: no match.
        BeaconScanner.getInstance().report(Beacon(uuid, 8, 1))
        // Right major but another UUID: no match, so "seen" stays unset after both reports.
        BeaconScanner.getInstance().report(Beacon("00000000-0000-0000-0000-000000000000", 7, 1))
        assertNull(seen())
        // UUID and major match; the pattern sets no minor, so 42 is ignored and the enter actions
        // run.
        BeaconScanner.getInstance().report(Beacon(uuid, 7, 42))
        assertEquals(true, seen())
    }

    @Test
    fun aScreensListenerStopsWhenItsScreenIsDestroyed() {
        val scope = VariableScope()
        val screen = ViewContext(SparseArray<Map<String, List<ActionConstructor>>>().apply {
            put(3, mapOf("enter" to listOf(SwitchAction(JSONObject("""{"action":"switch","properties":{"variable":"seen"}}""")))))
        })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = activity.get().pushFragment!!.childFragmentManager.fragments.last() as InterfaceFragment
        // No major in this pattern, so any major would match; Beacon(uuid, 1, 1) below would fire
        // if the listener still ran.
        BeaconListenerConstructor().init(ViewObjectDefinition(JSONObject("""{"id":3,"properties":{"beacon":{"type":"ibeacon","uuid":"$uuid"}}}""")), scope, screen)
            .init(shown, null)
        // Destroying the activity ends the screen; the report after it must run no actions.
        activity.destroy()
        BeaconScanner.getInstance().report(Beacon(uuid, 1, 1))
        assertNull(scope.getValueForVariableName("seen", DefaultUpdatables.INSTANCE))
    }
}
