/*
 * Checks that Logger sends breadcrumbs and errors both to logcat and to the callback set with
 * setCallback, while debug messages go only to logcat. The callback is cleared after each test so
 * it doesn't reach other tests.
 */
package cynelia.com.occasio.logging

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    private val reported = mutableListOf<String>()

    @After
    fun detach() = Logger.setCallback(null)

    @Test
    fun breadcrumbsAndErrorsReachLogcatAndTheReporter() {
        Logger.setCallback(object : OccasioLoggerCallback {
            override fun leaveBreadcrumb(message: String?, metadata: MutableMap<String, Any>?) { reported += "crumb $message $metadata" }
            override fun logError(message: String?) { reported += "error $message" }
            override fun logErrorWithTag(tag: String?, metadata: java.util.HashMap<String, String>?) {}
        })
        Logger.leaveBreadcrumb("opened", mapOf<String, Any>("id" to 3))
        Logger.logErrorWithTag("Map", "no tiles")
        Logger.logException(IllegalStateException("boom"))
        Logger.logDebugWithTag("Map", "zoom")
        // Errors reach the reporter as "tag: message", and exceptions as the exception's class and
        // message. logErrorWithTag's metadata callback is not called here.
        assertEquals(listOf("crumb opened {id=3}", "error Map: no tiles", "error java.lang.IllegalStateException: boom"), reported)
        // Only the tags Occasio and Map are kept. An exception shows in logcat as "Exception", and
        // the debug message "zoom" appears there though the reporter never got it.
        assertEquals(listOf("opened {id=3}", "no tiles", "Exception", "zoom"), ShadowLog.getLogs().filter { it.tag == "Occasio" || it.tag == "Map" }.map { it.msg })
    }
}
