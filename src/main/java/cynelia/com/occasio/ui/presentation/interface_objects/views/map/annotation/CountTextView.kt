package cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

@SuppressLint("ViewConstructor")
class CountTextView (
	context: Context,
): AppCompatTextView(context) {

	var colour: Int? = null
		set(value) {
			field = value
			invalidate()
		}

	private val iconCountTextSize = 18f

	init {
		setTextColor(Color.WHITE)
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, iconCountTextSize)
		setTypeface(typeface, Typeface.BOLD)
		gravity = Gravity.CENTER
		maxLines = 1
		// Glyph bounds differ per digit string, so padding is recomputed on every text change.
		addTextChangedListener(object: TextWatcher {
			override fun beforeTextChanged (charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged (charSequence: CharSequence?, start: Int, before: Int, count: Int) { calculatePadding() }
			override fun afterTextChanged (editable: Editable?) {}
		})
		calculatePadding()
	}

	private fun calculatePadding () {

		val textBounds = Rect()
		// Measures the ink of the actual characters, not the font's full line box.
		paint.getTextBounds(text.toString(), 0, text.length, textBounds)
		// These calculations try to centre the baseline of the text even though the height of the number varies depending on what is being displayed
		// fontMetricsInt.top is a negative number (as it is the distance from the top of the font bounding box to the baseline)
		setPadding(0, paint.fontMetricsInt.top - textBounds.top, 0, textBounds.bottom - paint.fontMetricsInt.bottom)

	}

	/**
	 * A new typeface changes the font metrics, so padding must follow.
	 */
	override fun setTypeface (typeface: Typeface?) {
		super.setTypeface(typeface)
		calculatePadding()
	}

	override fun setTypeface (typeface: Typeface?, style: Int) {
		super.setTypeface(typeface, style)
		calculatePadding()
	}
}
