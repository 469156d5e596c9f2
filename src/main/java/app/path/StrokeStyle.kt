/*
 * Bundles a path, stroke width and color, which defaults to white when colorValue is null.
 */
package app.path

import android.graphics.Color
import com.pelvirel.maplayr.model.color.Color4

class StrokeStyle(val path: Path2, private val colorValue: Int?, val strokeWidth: Float) {
    private val defaultColor = Color4(Color.WHITE)
    val color = colorValue?.let(::Color4) ?: defaultColor
}
