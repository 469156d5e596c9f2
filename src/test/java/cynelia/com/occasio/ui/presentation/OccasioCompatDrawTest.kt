/*
 * Draws a white 80 px frame holding a red 40 px child into a bitmap under Robolectric's native
 * graphics, once for each set of occasio hooks, then reads single pixels to see what the hooks
 * painted. The render helper measures and lays out the frame before drawing, so the child has its
 * size and place when drawn. Each test picks points whose colour tells the cases apart: just
 * inside the child's corner, its centre, a spot past the child where only an offset shadow
 * reaches, and a spot just outside its left edge.
 */
package cynelia.com.occasio.ui.presentation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatibleProperties
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.EllipseMask
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.IOccasioCompat
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.OccasioCompat
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.shadow.Shadow
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.stroke.Stroke
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** A red 40 px view at 20,20 in an 80 px white Occasio frame, drawn with the given hooks. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OccasioCompatDrawTest {
    /**
     * With null hooks this draws the plain baseline that the other renders are compared against;
     * every call builds a fresh frame and child, so no hooks carry over between renders.
     */
    private fun render(compat: IOccasioCompat?): Bitmap {
        val parent = Parent { RuntimeEnvironment.getApplication() }
        val frame = FrameLayout<IOccasioCompatibleProperties<*>>(parent, null)
        frame.setBackgroundColor(Color.WHITE)
        val child = FrameLayout<IOccasioCompatibleProperties<*>>(parent, null)
        child.setBackgroundColor(Color.RED)
        // The margins place the child over pixels 20 to 59 on each axis, so 21,21 sits just inside
        // its corner and 40,40 at its centre.
        frame.addView(child, android.widget.FrameLayout.LayoutParams(40, 40).apply { leftMargin = 20; topMargin = 20 })
        child.setOccasioCompat(compat)
        val exactly = View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY)
        frame.measure(exactly, exactly)
        frame.layout(0, 0, 80, 80)
        return Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).also { frame.draw(Canvas(it)) }
    }

    @Test
    fun ellipseMaskCutsTheCorners() {
        val plain = render(null)
        // An ellipse filling the 40 px square leaves its corners outside, so 21,21 shows the white
        // frame once masked, while the centre 40,40 stays red.
        val masked = render(OccasioCompat(EllipseMask(), null, null, null))
        assertEquals(Color.RED, plain.getPixel(21, 21))
        assertEquals(Color.WHITE, masked.getPixel(21, 21))
        assertEquals(Color.RED, masked.getPixel(40, 40))
    }

    @Test
    fun shadowIsDrawnBeneathTheViewAtItsOffset() {
        // The shadow is expected over the child's square moved 10 px right and down, 30 to 69:
        // 65,65 lies only in the shadow, 55,55 in both so the red view drawn on top wins, and
        // 25,65 in neither.
        val bitmap = render(OccasioCompat(null, Shadow(10, 10, 0, Color.BLUE), null, null))
        assertEquals(Color.BLUE, bitmap.getPixel(65, 65))
        assertEquals(Color.RED, bitmap.getPixel(55, 55))
        assertEquals(Color.WHITE, bitmap.getPixel(25, 65))
    }

    @Test
    fun strokeGoesOverTheViewInFrontUnderItBehindAndNowhereWithoutAPosition() {
        // "front" and "BACK" differ in case, so the position is expected to match without regard
        // to case, and a null position draws no stroke; 21,40 is just inside the child's left edge
        // and 18,40 is 2 px outside it.
        val stroke = Stroke(Color.GREEN, 4, 0)
        val front = render(OccasioCompat(null, null, stroke, "front"))
        val back = render(OccasioCompat(null, null, stroke, "BACK"))
        val none = render(OccasioCompat(null, null, stroke, null))
        assertEquals(Color.GREEN, front.getPixel(21, 40))
        assertEquals(Color.RED, back.getPixel(21, 40))
        assertEquals(Color.GREEN, back.getPixel(18, 40))
        assertEquals(Color.WHITE, none.getPixel(18, 40))
    }
}
