/*
 * Builds Storyboards from JSON with one template, a list of interface entries, an initial action
 * and named action lists. It checks lookups by id, the initial action's effect, and named actions
 * run in a caller's scope. The switch action changes the Bool variable on, so its value shows the
 * effect of the actions that ran.
 */
package cynelia.com.occasio.storyboard

import android.provider.Settings
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoryboardTest {
    /**
     * The host passed to actions, built from a lambda returning the test application.
     */
    private val host = Parent { RuntimeEnvironment.getApplication() }
    private val switch = """{"action":"switch","properties":{"variable":"on"}}"""

    /**
     * Every storyboard has template 7 and an open_settings initial action, plus the given
     * interface entries and named lists.
     */
    private fun storyboard(interfaces: String, named: String = "{}") = Storyboard(JSONObject(
        """{"templates":[{"id":7}],"interfaces":[],
            "storyboard":{"interfaces":$interfaces,"initial":{"action":"open_settings"},"named":$named}}"""))

    /**
     * Reads on from the given scope, giving null while it is unset.
     */
    private fun on(scope: VariableScope) = (scope.getValueForVariableName("on", DefaultUpdatables.INSTANCE) as Bool?)?.value

    @Test
    fun interfaceEntriesKeepTheirObjectTemplateAndInterfaceActions() {
        val board = storyboard("""[
            {"id":1,"interface":10,"class":"other",
             "actions":[{"object":5,"actions":[{"event":"tap","actions":[$switch]}]},
                        {"object":6,"actions":[{"template_event":2,"actions":[$switch]}]}],
             "interface_actions":[{"event":"open","actions":[$switch]}]},
            {"id":2,"class":"tab_group"}]""")
        val first = board.getStoryboardInterface(1)
        assertTrue(first is StoryboardInterface.StoryboardViewInterface)
        // Object 5's tap event holds one action; object 6 has only template events, so
        // getActionsForObject gives null for it.
        assertEquals(1, first.getActionsForObject(5)["tap"]!!.size)
        assertNull(first.getActionsForObject(6))
        // Object 6's template events are indexed by the template_event number, here 2.
        assertEquals(1, first.getTemplateEvents(6)[2].size)
        assertEquals(1, first.interfaceActions["open"]!!.size)
        assertEquals(2, board.getStoryboardInterface(2).id)
        assertEquals(7, board.getTemplate(7).id)
        assertNull(board.getTemplate(8))
        // The open_settings initial action starts the application details settings screen, seen as
        // the next started activity.
        board.runInitialAction(host)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
    }

    @Test
    fun aBadEntryStopsTheParseAndLeavesNoInitialAction() {
        // The first entry has no id and the second has class list but no interface; either one
        // stops the parse, leaving no interface and no initial action.
        for (bad in listOf("""[{"interface":10}]""", """[{"id":1,"class":"list"}]""")) {
            val board = storyboard(bad)
            assertNull(board.getStoryboardInterface(1))
            board.runInitialAction(host)
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        }
    }

    @Test
    fun namedActionsRunWhenEnabledInTheCallersScope() {
        val board = storyboard("[]", """{"flip":[$switch,
            {"action":"switch","enabled":{"node":"variable","name":"twice"},"properties":{"variable":"on"}}]}""")
        val scope = VariableScope()
        // Named actions run against the scope carried in the EventContext, so on and twice are
        // read and written in the caller's scope.
        board.runNamedActions(EventContext(host, scope), "flip")
        assertEquals(false, on(scope))
        scope.setVariableValueForName("twice", Bool(false))
        board.runNamedActions(EventContext(host, scope), "flip")
        assertEquals(true, on(scope))
    }
}
