/*
 * Color and dimension helpers; mix blends two colors channel by channel through lerp.
 */
package app.util

import android.content.Context
import android.util.TypedValue
import com.pelvirel.maplayr.model.color.Color3
import kotlin.math.max
import kotlin.math.min

object ColorUtils {

    fun dpToPx(value: Float, context: Context) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        value,
        context.resources.displayMetrics
    )

    /**
     * The result is clamped to 0..1, so lerp(0.2, 0.6, 0.5) is 0.4.
     */
    fun lerp(n1: Float, n2: Float, t: Float) = min(1f, max(0f, n1 * (1.0f - t) + n2 * t))

    fun mix(a: Color3, b: Color3, t: Float): Color3 = Color3(
        lerp(a.red, b.red, t),
        lerp(a.green, b.green, t),
        lerp(a.blue, b.blue, t)
    )
}
