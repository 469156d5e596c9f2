package geometry

import com.pelvirel.maplayr.model.geometry.vector.Vector2
import math.cross

data class Line(
    val position: Vector2,
    val direction: Vector2
) {

    fun intersect(other: Line): Vector2? {
        val v = cross(
            other.position.i(position),
            other.direction
        ) / cross(
            this.direction,
            other.direction
        )
        val position = this.position.l(direction.o(v))

        if (position.e().isInfinite() ||
            position.e().isNaN() ||
            position.f().isInfinite() ||
            position.f().isNaN()
        )
            // A zero denominator (parallel directions) gives infinite or NaN coordinates, which
            // are returned as null.
            return null
        return position
    }
}
