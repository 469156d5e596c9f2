package actions

import android.content.Intent
import android.provider.Settings
import app.map.MapAction
import app.script.ScriptAction
import app.settings.OpenSettingsAction
import app.toggle.SwitchAction
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.javascript.JavaScriptEnvironment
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
import org.robolectric.Shadows.shadowOf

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

    @Test
    fun scriptRunsTheNamedHandlerWithTheScopeAsThis() {
        val env = JavaScriptEnvironment.getInstance()
        env.jsContext.evaluateString(env.scope, "var seen = null; function greet() { seen = this.guest; }", "test", 1, null)
        val scope = VariableScope().apply { setVariableValueForName("guest", Text("Ann")) }
        ScriptAction(JSONObject("""{"action":"script","properties":{"event":"greet"}}""")).execute(EventContext(host, scope), false)
        assertEquals("Ann", env.jsContext.evaluateString(env.scope, "seen", "test", 1, null).toString())
    }

    @Test
    fun settingsAndMapOpenTheirSystemScreens() {
        val app = RuntimeEnvironment.getApplication()
        OpenSettingsAction(JSONObject("""{"action":"open_settings"}""")).execute(EventContext(host, VariableScope()), false)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
        MapAction(JSONObject("""{"action":"map","properties":{"location":"51.5,-0.1","label":"Gate"}}""")).execute(EventContext(host, VariableScope()), false)
        val map = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        assertEquals("geo:51.5,-0.1?q=51.5%2C-0.1(Gate)", map.dataString)
    }
}
