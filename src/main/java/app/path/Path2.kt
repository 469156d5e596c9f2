/*
 * Describes a path as subpaths, each with a start point, a terrain id and a chain of straight or
 * cubic Bézier segments whose points list gives any control points followed by the end point.
 */
package app.path

import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.opengl.level.TerrainId

data class Path2(
    val subpaths: List<Subpath>,
) {
    data class Subpath(
        val startingPosition: MapPoint,
        val segments: List<Segment>,
        val terrainId: TerrainId,
    ) {
        /**
         * A segment stores no start; it begins at the subpath's startingPosition or at the
         * previous segment's destination.
         */
        sealed class Segment {
            abstract val destination: MapPoint

            abstract val points: List<MapPoint>

            data class BezierCurve(
                val cp1: MapPoint,
                val cp2: MapPoint,
                override val destination: MapPoint,
            ) : Segment() {

                override val points: List<MapPoint> = listOf(cp1, cp2, destination)
            }

            data class Line(
                override val destination: MapPoint,
            ) : Segment() {

                override val points: List<MapPoint> = listOf(destination)
            }
        }
    }
}
