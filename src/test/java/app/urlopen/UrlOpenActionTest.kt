/*
 * Checks UrlOpenAction, which opens a URL with a view intent after offering it to a didOpenUrl
 * hook in the shared JavaScript environment. The hook's result is used through then: the URL it
 * passes on is opened, and an empty one opens nothing. The environment is a single shared
 * instance, so the hook is deleted after each test.
 */
package app.urlopen

import android.content.Intent
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.storyboard.EventContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UrlOpenActionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Parent { app }
    private val env = JavaScriptEnvironment.getInstance()

    private fun script(source: String) {
        // Runs source in the shared scope, so any function it defines stays visible to later
        // actions until it is deleted.
        env.jsContext.evaluateString(env.scope, source, "test", 1, null)
    }

    /**
     * Builds the action JSON by hand, with the given url under properties, and executes the action
     * at once.
     */
    private fun open(url: String) = UrlOpenAction(JSONObject().put("action", "url")
        .put("properties", JSONObject().put("url", url)))
        .execute(EventContext(host, VariableScope()), false)

    @After
    fun dropHook() = script("delete this.didOpenUrl;")

    @Test
    fun urlOpensInTheBrowser() {
        open("https://example.org/park")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/park", intent.dataString)
    }

    @Test
    fun scriptHookSeesTheUrlAndMayRewriteOrDropIt() {
        script("""function didOpenUrl(url) {
            var next = url == "https://example.org/drop" ? "" : url + "?from=" + this.URL;
            return { then: function (done) { done(next); } };
        }""")
        open("https://example.org/a")
        assertEquals("https://example.org/a?from=https://example.org/a", shadowOf(app).nextStartedActivity.dataString)
        open("https://example.org/drop")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun resolvedPromiseFromTheHookOpensItsUrl() {
        // The intent is checked right after open returns, so the URL from the resolved Promise has
        // to be applied by then.
        script("function didOpenUrl(url) { return Promise.resolve(url + '#promised'); }")
        open("https://example.org/b")
        assertEquals("https://example.org/b#promised", shadowOf(app).nextStartedActivity.dataString)
    }
}
