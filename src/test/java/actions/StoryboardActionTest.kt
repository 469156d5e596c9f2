package actions

import app.toggle.SwitchAction
import cynelia.com.occasio.actions.ActionListener
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.storyboard.EventContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoryboardActionTest {
    private val host = Parent { RuntimeEnvironment.getApplication() }

    private fun on(scope: VariableScope) =
        (scope.getValueForVariableName("on", DefaultUpdatables.INSTANCE) as Bool?)?.value

    @Test
    fun switchFlipsItsVariableAndTellsTheListener() {
        val action = SwitchAction(JSONObject("""{"action":"switch","properties":{"variable":"on"}}"""))
        val scope = VariableScope()
        val performed = mutableListOf<Parent>()
        assertTrue(action.canExecute(scope))
        action.executeWithListener(EventContext(host, scope), false, ActionListener { p, _ -> performed += p })
        assertEquals(true, on(scope))
        action.execute(EventContext(host, scope), false)
        assertEquals(false, on(scope))
        assertEquals(listOf(host), performed)
    }

    @Test
    fun enabledFollowsItsExpressionAndAbsentMeansEnabled() {
        val action = SwitchAction(JSONObject(
            """{"action":"switch","enabled":{"node":"variable","name":"allowed"},"properties":{"variable":"on"}}"""))
        val scope = VariableScope()
        assertTrue(action.shouldExecute(scope))
        scope.setVariableValueForName("allowed", Bool(false))
        assertFalse(action.shouldExecute(scope))
        scope.setVariableValueForName("allowed", Bool(true))
        assertTrue(action.canExecute(scope))
    }
}
