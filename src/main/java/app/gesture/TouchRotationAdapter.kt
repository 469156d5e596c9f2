package app.gesture

import app.gesture2.MapGestureController
import com.pelvirel.maplayr.model.geometry.vector.Vector2

/**
 * Rotation begin and end map onto the controller's rotate start and end.
 */
class TouchRotationAdapter(private val touchManager: MapGestureController): RotationGestureDetector.RotationListener {
    override fun onEnd() {
        touchManager.onRotateEnd()
    }

    override fun onRotate(degreeDelta: Float, focalPoint:Vector2): Boolean {
        touchManager.onRotate(degreeDelta, focalPoint)
        // Every rotation step is reported as handled.
        return true
    }

    override fun onBegin() {
        touchManager.onRotateStart()
    }
}
