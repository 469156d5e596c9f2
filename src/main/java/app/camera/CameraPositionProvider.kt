/*
 * Providers compute a CameraPosition on demand from the current MapCamera, and a lambda can serve
 * as one because this is a fun interface. The full-extent provider centres on the map's position
 * bounds at mid elevation. The coordinate provider projects a geographic coordinate to a ground
 * point and takes the elevation from scaleForCoordinate. Both return positions that are not
 * animating.
 */
package app.camera

import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import kotlin.math.PI

fun interface CameraPositionProvider {

    fun provide(mapViewContext: MapCamera): CameraPosition

    object FullExtentCameraProvider : CameraPositionProvider {

        override fun provide(mapViewContext: MapCamera): CameraPosition {
            val positionBounds = mapViewContext.map.positionBounds

            val position = (positionBounds.topLeft + positionBounds.bottomRight) / 2F
            val bounds = mapViewContext.elevationBounds

            // The elevation is the midpoint of the elevation bounds, so bounds 100 to 500 give 200
            // + 100 = 300, with rotation π and no tilt.
            return CameraPosition(position, (bounds.maximum - bounds.minimum) / 2 + bounds.minimum, PI.toFloat(), 0f, false)
        }
    }

    class CoordinateCameraProvider(private val coordinates: GeographicCoordinate, private val rotation: Float, private val minDistance: Double, private val maxDistance: Double, private val tilt: Float) : CameraPositionProvider {

        override fun provide(mapViewContext: MapCamera): CameraPosition {
            val mapContext = mapViewContext.map
            // The coordinate is projected at height 0 and the height is then dropped, so only x
            // and y place the camera.
            val coordinatePosition = mapContext.geographicToTileVertex(coordinates, 0F).toVector2()
            // The camera elevation fits minDistance, in metres, around the coordinate. maxDistance
            // is the padding in pixels kept free at each edge, as MapView.moveCamera passes it.
            val distance = mapViewContext.scaleForCoordinate(coordinates, minDistance, maxDistance)

            return CameraPosition(coordinatePosition, distance, rotation, tilt, false)
        }

    }
}
