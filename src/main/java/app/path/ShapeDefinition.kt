/*
 * Holds a mix color and an alpha value together as one immutable value.
 */
package app.path

import com.pelvirel.maplayr.model.color.Color4

data class ShapeDefinition(
    val mixColor: Color4,
    val alpha: Float,
)
