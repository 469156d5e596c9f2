/*
 * Transforms turn a camera position at a given time into an adjusted one. RotationClampTransform
 * ignores the time and returns a new position. The lateral position is clamped by the map, the
 * elevation by the MapCamera's bounds, the rotation is wrapped, the tilt is limited to between
 * -π/4 and 0, and the animating flag is kept.
 */
package app.camera

import com.pelvirel.maplayr.model.geometry.vector.Vector2
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign

interface CameraPositionTransform {

    fun transform(cameraPosition: CameraPosition, time: Long, mapViewContext: MapCamera): CameraPosition

    object RotationClampTransform : CameraPositionTransform {
        // Wraps the rotation into [0, 2π)
        private fun wrapRotation(rotation: Float): Float {
            val temp = rotation % (2 * Math.PI.toFloat())

            // Kotlin's % keeps the sign of the dividend, so a negative remainder is moved up by
            // 2π; for example, -π/2 becomes 3π/2, while a zero remainder, including -0, is
            // returned as it is.
            return if (temp == 0f || sign(temp) == sign(2 * Math.PI.toFloat())) {
                temp
            } else {
                2 * Math.PI.toFloat() + temp
            }
        }

        private fun clampTilt(tilt: Float): Float {
            return min(max(tilt, -PI.toFloat() / 4), 0f)
        }

        override fun transform(cameraPosition: CameraPosition, time: Long, mapViewContext: MapCamera): CameraPosition {
            return CameraPosition(
                mapViewContext.map.clampPosition(Vector2(cameraPosition.x, cameraPosition.y)), mapViewContext.clampToElevationBounds(cameraPosition.elevation),
                wrapRotation(cameraPosition.rotation),
                clampTilt(cameraPosition.tilt),
                cameraPosition.isAnimating
            )
        }
    }
}
