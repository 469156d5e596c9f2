/*
 * Builds a full-screen text view that shows a bold, centred development notice over whatever
 * contains it.
 */
package map.overlay

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView

class DevelopmentWatermarkView(context: Context) : AppCompatTextView(context) {
    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        gravity = Gravity.CENTER
        text = "FOR DEVELOPMENT\nPURPOSES ONLY"
        setTypeface(Typeface.DEFAULT_BOLD)
        textSize = 32.0f
        // The alpha byte 0xC0 makes the black text partly see-through, and toInt is needed because
        // the literal is larger than Int.MAX_VALUE.
        setTextColor(0xC0000000.toInt())
    }
}
