/*
 * Checks that ScrollIntoViewRunnable asks the view's parent to bring the whole view on screen, by
 * recording the rectangle the parent receives in requestChildRectangleOnScreen.
 */
package listeners

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScrollIntoViewRunnableTest {

    @Test
    fun asksTheParentToShowTheWholeView() {
        val context = RuntimeEnvironment.getApplication()
        val requested = mutableListOf<Rect>()
        val parent = object : FrameLayout(context) {
            override fun requestChildRectangleOnScreen(child: View, rectangle: Rect, immediate: Boolean): Boolean {
                // A copy is stored, so later changes to the passed Rect can't alter what was
                // recorded. Returning false reports that no scroll happened.
                requested += Rect(rectangle)
                return false
            }
        }
        val view = View(context)
        parent.addView(view)
        view.layout(10, 20, 40, 60)
        ScrollIntoViewRunnable(view).run()
        // The view laid out at 10,20–40,60 is 30 wide and 40 tall. The rectangle is in the view's
        // own coordinates, which gives 0,0,30,40.
        assertEquals(Rect(0, 0, 30, 40), requested.first())
    }
}
