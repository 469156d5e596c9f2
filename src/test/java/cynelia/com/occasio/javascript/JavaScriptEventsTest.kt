/*
 * Runs event handlers that script defines by name against an event context whose variables are
 * Text values. Checks arguments, promise reactions, failures and native bridges. The handlers are
 * defined before each test in the shared environment scope. The evaluate helper at the end is also
 * used by the other script tests in this package.
 */
package cynelia.com.occasio.javascript

import android.content.Context
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.storyboard.EventContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.variables_scope.VariableScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.ScriptableObject
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JavaScriptEventsTest {

    /**
     * Supplies the application as the context of the parent that each event context is built with.
     */
    private val host = object : Parent {
        override fun getContext(): Context = RuntimeEnvironment.getApplication()
    }

    private fun context(vararg variables: Pair<String, String>) =
        EventContext(host, VariableScope(variables = variables.associate { (name, value) -> name to Text(value) }))

    @Before
    fun load() {
        evaluate("""
            function didOpenDeepLink() { return 'opened ' + this.URL; }
            function didOpenUrl(url) { return url + ' ' + (this.URL === url); }
            function didRegisterPushNotificationToken() { throw new Error('no token store'); }
        """)
    }

    @Test
    fun eventHandlerReadsItsVariablesAndArguments() {
        val environment = JavaScriptEnvironment.getInstance()
        // The context's variables are read in the handler as properties of this, and the array is
        // passed as the handler's arguments.
        assertEquals("opened app://map", environment.run("didOpenDeepLink", context("URL" to "app://map")))
        assertEquals("http://a true", environment.run("didOpenUrl", context("URL" to "http://a"), arrayOf("http://a")))
    }

    @Test
    fun promiseReactionsRunBeforeTheCallReturns() {
        evaluate("var settled = null; function didSettle() { Promise.resolve('done').then(function (v) { settled = v; }); }")
        JavaScriptEnvironment.getInstance().run("didSettle", context())
        // The promise callback has already run by the time run returns, so settled holds its
        // value.
        assertEquals("done", ScriptableObject.getProperty(JavaScriptEnvironment.getInstance().scope, "settled"))
    }

    @Test
    fun unhandledOrFailingEventsGiveNull() {
        val environment = JavaScriptEnvironment.getInstance()
        assertNull(environment.run("didSomethingElse", context()))
        // An unknown handler name and a handler that throws both give null, and no event context
        // is left set afterwards.
        assertNull(environment.run("didRegisterPushNotificationToken", context("DeviceToken" to "t")))
        assertNull(environment.eventContext)
    }

    @Test
    fun scriptsCallBridgesByType() {
        assertNull(evaluate("Occasio.bridge('zappar', {scene: 'intro'})").asJavaScriptValue())
        val error = evaluate("try { Occasio.bridge('teleport', {}); 'called' } catch (e) { e.message }")
        // An unknown bridge type is reported as a script error whose message starts with this
        // text.
        assertTrue(error.asString()!!.startsWith("No native bridge for type teleport"))
    }
}

/** Evaluates src in the environment's scope, which the application loaded at start, and wraps the result. */
fun evaluate(src: String): JavaScriptValue {
    val environment = JavaScriptEnvironment.getInstance()
    return JavaScriptValueFactory.create(environment.jsContext.evaluateString(environment.scope, src, "test.js", 1, null))
}
