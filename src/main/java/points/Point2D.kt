package points

import com.pelvirel.maplayr.model.coordinate.MapPoint
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

data class Point2D(val x: Double, val y: Double) {

    constructor(point: MapPoint) : this(point.x, point.y)

    operator fun plus(other: Point2D) = Point2D(x + other.x, y + other.y)

    operator fun minus(other: Point2D) = Point2D(x - other.x, y - other.y)

    operator fun div(value: Double) = Point2D(x / value, y / value)

    fun lengthSquared() = x * x + y * y

    fun length() = sqrt(lengthSquared())

    companion object {
        /** The smallest x and y of the three points. */
        fun squares(a: Point2D, b: Point2D, c: Point2D) = Point2D(min(a.x, min(b.x, c.x)), min(a.y, min(b.y, c.y)))

        /** The largest x and y of the three points. */
        fun cross(a: Point2D, b: Point2D, c: Point2D) = Point2D(max(a.x, max(b.x, c.x)), max(a.y, max(b.y, c.y)))
    }
}

/**
 * Positive when c lies to the left of the line from a to b, negative to the right, 0 on it;
 * its size grows with c's distance from the line.
 */
fun orientation(a: Point2D, b: Point2D, c: Point2D) = (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)
