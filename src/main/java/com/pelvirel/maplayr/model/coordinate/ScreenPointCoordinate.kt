package com.pelvirel.maplayr.model.coordinate

import com.pelvirel.maplayr.model.geometry.vector.Vector2

/**
 * A point on the map view in pixels.
 */
data class ScreenPointCoordinate(val x: Float, val y: Float) {

    operator fun minus(other: ScreenPointCoordinate) = Vector2(x - other.x, y - other.y)
}
