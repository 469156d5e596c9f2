/*
 * Robolectric test of the annotation icon container: its padding leaves room around the child, and
 * the child is drawn only after the icon has been given a state.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MapAnnotationIconTest {

    /**
     * Counts onDraw calls so the test can tell whether the icon drew its child.
     */
    private class Child(context: Context) : View(context) {
        var draws = 0
        override fun onDraw(canvas: Canvas) { draws++ }
    }

    @Test
    fun iconIsInsetByRingAndShadowAndDrawnOnlyOnceItHasAState() {
        val context = RuntimeEnvironment.getApplication()
        val icon = MapAnnotationIcon(context)
        val child = Child(context)
        icon.addView(child)
        // The padding is 6dp converted to pixels, which is 6 at density 1 or 12 at density 2.
        assertEquals((6 * context.resources.displayMetrics.density).toInt(), icon.paddingLeft)
        icon.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        icon.layout(0, 0, 100, 100)
        val canvas = Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
        icon.draw(canvas)
        // Before any state is set, drawing the icon skips the child.
        assertEquals(0, child.draws)
        icon.setState(MapAnnotationIcon.State.Maximized)
        icon.draw(canvas)
        assertEquals(1, child.draws)
    }
}
