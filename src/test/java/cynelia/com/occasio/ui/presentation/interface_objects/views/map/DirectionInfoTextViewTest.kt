/*
 * Robolectric test of the view that shows route labels: it stays hidden until labels are given,
 * shows the time label first, switches to the distance label on a click, and hides again when the
 * labels are cleared with null.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DirectionInfoTextViewTest {

    @Test
    fun showsTimeFirstAndTogglesToDistanceOnClick() {
        val view = DirectionInfoTextView(RuntimeEnvironment.getApplication())
        assertEquals(View.GONE, view.visibility)
        // The first argument is the distance label and the second is the time label, as the
        // assertions below show.
        view.setDirectionLabels(DirectionLabels("2 km", "5 min"))
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("5 min", view.text.toString())
        view.performClick()
        assertEquals("2 km", view.text.toString())
        view.setDirectionLabels(null)
        assertEquals(View.GONE, view.visibility)
    }
}
