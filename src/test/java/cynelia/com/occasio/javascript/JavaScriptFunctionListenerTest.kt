package cynelia.com.occasio.javascript

import org.junit.Assert.assertEquals
import org.junit.Test
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject

class JavaScriptFunctionListenerTest {

    @Test
    fun scriptCallsReachTheListenerWithTheirFirstStringArgument() {
        val received = mutableListOf<String>()
        val cx = Context.enter()
        try {
            val scope = cx.initStandardObjects()
            ScriptableObject.putProperty(scope, "notify", JavaScriptFunctionListener { received += it })
            cx.evaluateString(scope, "notify('ready', 2); notify(5); notify()", "test", 1, null)
        } finally {
            Context.exit()
        }
        assertEquals(listOf("ready", "", ""), received)
    }
}
