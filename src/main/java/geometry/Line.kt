/*
 * Represents a 2D line by a point and a direction, and finds where two such lines cross.
 */
package geometry

import com.pelvirel.maplayr.model.geometry.vector.Vector2
import math.cross

data class Line(
    val position: Vector2,
    val direction: Vector2
) {

    fun intersect(other: Line): Vector2? {
        val v = cross(
            other.position.minus(position),
            other.direction
        ) / cross(
            this.direction,
            other.direction
        )
        val position = this.position.plus(direction.scale(v))

        // Parallel directions make the denominator zero, and the infinite or NaN coordinates that
        // result are returned as null instead of a point.
        if (position.x.isInfinite() ||
            position.x.isNaN() ||
            position.y.isInfinite() ||
            position.y.isNaN()
        )
            return null
        return position
    }
}
