/*
 * Holds an immutable camera state (lateral x and y, elevation, rotation, tilt and an animating
 * flag) and derives its matrices lazily on first use. The view matrix chains a translation by the
 * negative elevation, a tilt rotation about x, a rotation about z and a translation by the negated
 * lateral position. viewProjectionMatrix combines it with the projection matrix of the given
 * MapCamera. toState turns the position into a CameraPositionState, and toProvider wraps it as a
 * provider that always returns one fixed copy.
 */
package app.camera

import app.geometry.matrix.Matrix4
import com.pelvirel.maplayr.model.geometry.vector.Vector2
import com.pelvirel.maplayr.model.state.CameraPositionState
import com.pelvirel.maplayr.model.utils.UnsyncronizedLazy
import kotlin.math.tan
import vector.Vector3

data class CameraPosition(
    val x: Float,
    val y: Float,
    val elevation: Float,
    val rotation: Float,
    val tilt: Float,
    val isAnimating: Boolean
) {
    constructor(lateralPosition: Vector2, height: Float, rotation: Float, tilt: Float, animating: Boolean) : this(lateralPosition.x, lateralPosition.y, height, rotation, tilt, animating)

    internal val lateralPosition by UnsyncronizedLazy {
        Vector2(x, y)
    }

    /**
     * The values are computed once per instance, which is enough because every field is a val; a
     * changed camera is always a new instance made by copy.
     */
    private val cameraPositionMatrix by UnsyncronizedLazy {
        Matrix4.translate(Vector3(0F, 0F, -elevation)).multiply(Matrix4.rotate(Vector3(1F, 0F, 0F), tilt)).multiply(Matrix4.rotate(Vector3(0F, 0F, 1F), rotation)).multiply(Matrix4.translate(
            Vector3(lateralPosition.scale(-1F), 0F)
        ))
    }

    internal val cameraPositionMatrixInverse by UnsyncronizedLazy {
        cameraPositionMatrix.invert()
    }

    fun copyWithLateralPosition(newPosition: Vector2 = lateralPosition, newHeight: Float = elevation, newRotation: Float = rotation, newTilt: Float = tilt, newAnimating: Boolean = isAnimating): CameraPosition {
        return copy(newPosition.x, newPosition.y, newHeight, newRotation, newTilt, newAnimating)
    }

    fun viewProjectionMatrix(mapViewContext: MapCamera): Matrix4 {
        return mapViewContext.projectionMatrix.multiply(cameraPositionMatrix)
    }

    fun toState(mapViewContext: MapCamera): CameraPositionState {
        // tan(π/4) is 1, so spanFactor reduces to elevation divided by the view height; for
        // example, elevation 800 over a height of 400 gives 2.
        return CameraPositionState(position = lateralPosition, rotation = rotation, tilt = tilt, spanFactor = tan(Math.PI.toFloat() / 4) * elevation / mapViewContext.height)
    }

    fun toProvider(): CameraPositionProvider {
        return FixedCameraProvider(this)
    }

    class FixedCameraProvider(cameraPosition: CameraPosition) : CameraPositionProvider {
        /**
         * The stored copy has isAnimating forced to false, so this provider never reports an
         * animating camera, even when it is built from one that is animating.
         */
        private val position = cameraPosition.copyWithLateralPosition(newAnimating = false)

        override fun provide(mapViewContext: MapCamera): CameraPosition {
            return position
        }

    }

}
