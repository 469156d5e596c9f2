package start

import android.content.Intent
import android.net.Uri
import android.os.Looper
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.ui.MainActivity
import modal.ModalPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// DRAFT: the start jobs against assets/Occasio.json (home 1, details 2 pushed, notes 3 as a modal).
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(intent: Intent? = null): MainActivity {
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        return controller.setup().get().also { idle() }
    }

    private fun topId(activity: MainActivity) =
        activity.pushFragment!!.childFragmentManager.fragments.last().let { (it as screens.ScreenFragment).storyboardInterface.id }

    @Test
    fun startsAtTheInitialInterfaceAndPushesAndGoesBack() {
        val activity = start()
        assertEquals(1, topId(activity))
        activity.pushFragment!!.push(2, null)
        idle()
        assertEquals(2, topId(activity))
        activity.onBackPressed()
        idle()
        assertEquals(1, topId(activity))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deepLinkRunsTheScriptHook() {
        val env = JavaScriptEnvironment.getInstance()
        env.jsContext.evaluateString(env.scope, "var opened = null; function didOpenDeepLink() { opened = this.URL; }", "t", 1, null)
        start(Intent(Intent.ACTION_VIEW, Uri.parse("occasio://open/welcome")))
        assertEquals("occasio://open/welcome", env.jsContext.evaluateString(env.scope, "opened", "t", 1, null).toString())
    }

    @Test
    fun modalScreenThatForbidsBackStaysUntilClosed() {
        val activity = start()
        ModalPresenter.present(activity, 3, cynelia.com.occasio.actions.segue.SegueConnections())
        idle()
        val modal = activity.supportFragmentManager.fragments.filterIsInstance<cynelia.com.occasio.ui.ModalFragment>().single()
        @Suppress("DEPRECATION") modal.dialog!!.onBackPressed()
        idle()
        assertTrue(ModalPresenter.isModalPresented)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        ModalPresenter.pop()
        idle()
        assertFalse(ModalPresenter.isModalPresented)
        assertTrue(activity.supportFragmentManager.fragments.none { it is cynelia.com.occasio.ui.ModalFragment })
    }
}
