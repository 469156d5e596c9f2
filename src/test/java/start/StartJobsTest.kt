/*
 * Starts MainActivity and checks the start sequence: the initial interface on top, a toolbar
 * styled by the global properties, push and back, finishing on back from the first screen, the
 * deep-link script hook, and a modal that ignores back until it is popped. The top screen is taken
 * as the last child fragment of the push fragment.
 */
package start

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.widget.TextView
import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.ui.MainActivity
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment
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

    /**
     * Without an intent, buildActivity uses its default launch intent. Either way the looper is
     * idled after setup.
     */
    private fun start(intent: Intent? = null): MainActivity {
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        return controller.setup().get().also { idle() }
    }

    /**
     * Depends on the newest screen fragment being last in childFragmentManager's list.
     */
    private fun topId(activity: MainActivity) =
        activity.pushFragment!!.childFragmentManager.fragments.last().let { (it as screens.ScreenFragment).storyboardInterface.id }

    @Test
    fun startsAtTheInitialInterfaceAndPushesAndGoesBack() {
        val activity = start()
        assertEquals(1, topId(activity))
        // the bar in the style's colours and title font
        val bar = (activity.pushFragment!!.childFragmentManager.fragments.last() as InterfaceFragment).view!!.globalToolbar
        // The cast fails if the bar's background isn't a plain ColorDrawable.
        assertEquals(0xFF1E5AA8.toInt(), (bar.background as ColorDrawable).color)
        // The bar must hold exactly one TextView, the title.
        val title = (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TextView>().single()
        assertEquals("Sample Resort", title.text.toString())
        assertEquals(Color.WHITE, title.currentTextColor)
        // The title is a Spanned with exactly one MetricAffectingSpan. Applying it to a fresh
        // TextPaint shows the typeface it sets, which must be the global title typeface.
        val paint = TextPaint().also { (bar.title as Spanned).getSpans(0, bar.title.length, MetricAffectingSpan::class.java).single().updateDrawState(it) }
        assertEquals(BaseOccasioApplication.globalProperties.navigationBarTitleTypeface, paint.typeface)
        // Pushes interface 2 directly, without a button.
        activity.pushFragment!!.push(2, null)
        idle()
        assertEquals(2, topId(activity))
        activity.onBackPressed()
        idle()
        assertEquals(1, topId(activity))
        // Back on the first screen leaves nothing to pop, so the activity finishes. The test reads
        // isFinishing without idling.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deepLinkRunsTheScriptHook() {
        val env = JavaScriptEnvironment.getInstance()
        // The hook reads the link from this.URL, so it only records the URL when the app calls it
        // with URL set on the receiver.
        env.jsContext.evaluateString(env.scope, "var opened = null; function didOpenDeepLink() { opened = this.URL; }", "t", 1, null)
        start(Intent(Intent.ACTION_VIEW, Uri.parse("occasio://open/welcome")))
        assertEquals("occasio://open/welcome", env.jsContext.evaluateString(env.scope, "opened", "t", 1, null).toString())
    }

    @Test
    fun modalScreenThatForbidsBackStaysUntilClosed() {
        val activity = start()
        // Presents interface 3 as a modal directly, with empty segue connections.
        ModalPresenter.present(activity, 3, cynelia.com.occasio.actions.segue.SegueConnections())
        idle()
        val modal = activity.supportFragmentManager.fragments.filterIsInstance<cynelia.com.occasio.ui.ModalFragment>().single()
        // Back on the dialog leaves this modal presented, and back on the activity then doesn't
        // finish it.
        @Suppress("DEPRECATION") modal.dialog!!.onBackPressed()
        idle()
        assertTrue(ModalPresenter.isModalPresented)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        ModalPresenter.pop()
        idle()
        assertFalse(ModalPresenter.isModalPresented)
        // After the pop and an idle, no ModalFragment is left in the manager.
        assertTrue(activity.supportFragmentManager.fragments.none { it is cynelia.com.occasio.ui.ModalFragment })
    }
}
