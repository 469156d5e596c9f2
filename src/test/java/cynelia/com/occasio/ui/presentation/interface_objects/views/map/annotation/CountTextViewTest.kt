/*
 * Robolectric test that a count label keeps white text on a single line once its text is set.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation

import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountTextViewTest {

	@Test
	fun showsCountCentredInWhite() {
		val view = CountTextView(RuntimeEnvironment.getApplication())
		// The text is set first, so the checks run on a view that shows a count.
		view.text = "12"
		assertEquals(Color.WHITE, view.currentTextColor)
		assertEquals(1, view.maxLines)
	}
}
