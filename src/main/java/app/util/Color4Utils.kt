/*
 * Multiplies all four channels, alpha included, by one factor.
 */
package app.util

import com.pelvirel.maplayr.model.color.Color4

object Color4Utils {
    fun scale(factor: Float, color: Color4) = Color4(color.red * factor, color.green * factor, color.blue * factor, factor * color.alpha)
}
