/*
 * Projects geographic coordinates to map points and grows an enclosing circle incrementally in map
 * space. Each point that falls outside the current circle forces a rebuild with that point on the
 * boundary, taken over all earlier points, and pairs of boundary points are resolved with
 * circumcircles of the remaining points. The resulting centre is projected back to a geographic
 * coordinate, and span is the geographic distance to a point one radius away along map x, doubled.
 */
package app.camera

import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.coordinate.MapPoint
import kotlin.math.max
import points.Point2D
import points.orientation
import projection.GeographicProjection

data class EnclosingCircle(val center: GeographicCoordinate, val span: Double) {

    companion object {
        // Builds the smallest circle enclosing all projected points incrementally
        fun fromCoordinates(locations: List<GeographicCoordinate>, projection: GeographicProjection): EnclosingCircle? {
            val coordinates = locations.map {
                Point2D(projection.toMapPoint(it))
            }.toList()

            var currentCenterPoint: Circle? = null

            for ((i, value) in coordinates.withIndex()) {
                // The first point yields a zero-radius circle at itself, because the null circle
                // never contains it and it has no earlier points.
                currentCenterPoint = if (currentCenterPoint?.contains(value) == true) {
                    currentCenterPoint
                } else {
                    Circle.minimalEnclosingCircle(value, coordinates.subList(0, i))
                }

            }

            // The result is null only when locations is empty, since the loop then never assigns a
            // circle.
            return currentCenterPoint?.let {
                val origin = projection.toGeographicCoordinate(MapPoint(it.center.x, it.center.y))
                // The edge is taken along the map x axis only, so the span reflects the
                // projection's scale in that direction at the centre.
                val edge = projection.toGeographicCoordinate(MapPoint(it.center.x + it.radius, it.center.y))

                val diameter = origin.distanceTo(edge)*2.0

                EnclosingCircle(
                    origin,
                    diameter
                )
            }
        }
    }

    private data class Circle(val center: Point2D, val radius: Double) {

        fun contains(point: Point2D): Boolean {
            val offset = point - center

            // Containment is inclusive and has no tolerance, so a point exactly on the radius
            // counts as inside.
            return offset.length() <= radius
        }

        companion object {

            /**
             * Starts as a point circle at boundaryPoint. The first outside point turns it into the
             * diameter circle of the pair, and any later outside point rebuilds it with both
             * points on the boundary, checked against the points before it.
             */
            fun minimalEnclosingCircle(boundaryPoint: Point2D, remainingPoints: List<Point2D>): Circle {
                var currentCircle = Circle(boundaryPoint, 0.0)

                remainingPoints.forEachIndexed { index, point ->
                    if (!currentCircle.contains(point)) {
                        currentCircle = if (currentCircle.radius == 0.0) {
                            circleFromTwoPoints(boundaryPoint, point)
                        } else {
                            circleWithBoundaryPair(boundaryPoint, point, remainingPoints.subList(0, index))
                        }
                    }
                }

                return currentCircle
            }

            fun circleFromTwoPoints(a: Point2D, b: Point2D): Circle {
                val center = ((a + b) / 2.0)
                // In exact arithmetic both distances are equal. Taking the larger one guarantees
                // that contains accepts both a and b despite rounding.
                val radius = max((a - center).length(), (b - center).length())

                return Circle(center, radius)
            }

            // Circumcircle, computed relative to a reference point; null when the points are collinear
            fun circleFromThreePoints(a: Point2D, b: Point2D, c: Point2D): Circle? {
                // The three points are shifted relative to a reference point, which keeps the
                // numbers small. d is twice the determinant that is zero for collinear points, so
                // that case returns null. The solved centre is then shifted back, and the radius
                // is the largest of the three distances so that all three points pass contains.
                val center = (Point2D.squares(a, b, c) + Point2D.cross(a, b, c)) / 2.0
                var p0 = a - center
                var p1 = b - center
                var p2 = c - center
                val d = ((p0.x * (p1.y - p2.y) + p1.x * (p2.y - p0.y) + p2.x * (p0.y - p1.y)) * 2.0)
                if (d == 0.0) return null

                val x = (center.x + (p0.lengthSquared() * (p1.y - p2.y) + p1.lengthSquared() * (p2.y - p0.y) + p2.lengthSquared() * (p0.y - p1.y)) / d)
                val y = (center.y + (p0.lengthSquared() * (p2.x - p1.x) + p1.lengthSquared() * (p0.x - p2.x) + p2.lengthSquared() * (p1.x - p0.x)) / d)

                val circumcenter = Point2D(x, y)

                return Circle(circumcenter, max((a - circumcenter).length(), max((b - circumcenter).length(), (c - circumcenter).length())))
            }

            /**
             * Begins with the diameter circle of the two boundary points. Each remaining point
             * outside it gives a circumcircle, sorted by the side of the boundary line the point
             * lies on. Per side, the circle whose centre lies farthest toward that side by
             * orientation is kept. Points exactly on the line, or collinear triples, are skipped.
             */
            fun circleWithBoundaryPair(boundaryPoint0: Point2D, boundaryPoint1: Point2D, remainingPoints: List<Point2D>): Circle {
                var circle = circleFromTwoPoints(boundaryPoint0, boundaryPoint1)
                var biggestCircle0: Circle? = null
                var biggestCircle1: Circle? = null

                remainingPoints.forEach {
                    if (!circle.contains(it)) {
                        val side = orientation(boundaryPoint0, boundaryPoint1, it)
                        val circle = circleFromThreePoints(boundaryPoint0, boundaryPoint1, it)
                        circle?.let {
                            val length = orientation(boundaryPoint0, boundaryPoint1, it.center)
                            if (side > 0.0 && (biggestCircle0 == null || length > orientation(boundaryPoint0, boundaryPoint1, biggestCircle0!!.center))) {
                                biggestCircle0 = it
                            } else if (side < 0 && (biggestCircle1 == null || length < orientation(boundaryPoint0, boundaryPoint1, biggestCircle1!!.center))) {
                                biggestCircle1 = it
                            }
                        }
                    }

                }

                // With candidates on both sides, the one with the smaller radius wins; otherwise
                // the single candidate is used, and the diameter circle remains when there are
                // none.
                if (biggestCircle0 != null && biggestCircle1 != null) {
                    circle = if (biggestCircle0!!.radius <= biggestCircle1!!.radius) {
                        biggestCircle0!!
                    } else {
                        biggestCircle1!!
                    }
                } else if (biggestCircle1 != null) {
                    circle = biggestCircle1!!
                } else if (biggestCircle0 != null) {
                    circle = biggestCircle0!!
                }
                return circle
            }
        }
    }
}
