/*
 * Defines the two-way conversion between latitude/longitude and map points. Its one implementation
 * here is the companion of DefaultProjection, reached as DefaultProjection.CoordinateConverter.
 */
package projection

import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.coordinate.MapPoint
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.tan

/**
 * Converts between geographic coordinates and map space.
 */
interface GeographicProjection {
    fun toMapPoint(coordinate: GeographicCoordinate): MapPoint

    fun toGeographicCoordinate(point: MapPoint): GeographicCoordinate

    /** Spherical (web) Mercator in metres, y growing southward as tile rows do. */
    class DefaultProjection private constructor() {
        companion object CoordinateConverter : GeographicProjection {
            private const val R = GeographicCoordinate.EARTH_RADIUS

            /**
             * x is the arc length along the equator, and y is the Mercator ordinate negated. For
             * example, latitude 0 gives y = -R·ln(tan(π/4)) = 0, and longitude 180 gives x = R·π.
             * y grows without bound toward the poles.
             */
            override fun toMapPoint(coordinate: GeographicCoordinate) = MapPoint(
                R * Math.toRadians(coordinate.longitude),
                -R * ln(tan(Math.PI / 4 + Math.toRadians(coordinate.latitude) / 2))
            )

            /**
             * Inverts toMapPoint. Negating y undoes the sign, exp and atan undo ln and tan, and
             * subtracting π/2 after doubling leaves the latitude.
             */
            override fun toGeographicCoordinate(point: MapPoint) = GeographicCoordinate(
                Math.toDegrees(2 * atan(exp(-point.y / R)) - Math.PI / 2),
                Math.toDegrees(point.x / R)
            )
        }
    }
}
