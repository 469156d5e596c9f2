package scale

import android.view.ScaleGestureDetector
import app.gesture2.MapGestureController
import com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate

/**
 * Turns a pinch into camera scaling: the pending camera moves are folded in when it begins, each
 * step scales about the focal point, and the end starts the scale fling. After reset() the rest
 * of the pinch is ignored. Steps smaller than a thousandth of the density are dropped.
 */
class ScaleListener(private val density: Float, private val controller: MapGestureController) :
    ScaleGestureDetector.SimpleOnScaleGestureListener() {

    private var active = false

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        active = true
        controller.onScaleStart()
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        if (!active) return false
        if (kotlin.math.abs(detector.scaleFactor - 1f) < 0.001f / density) return false
        controller.onPinch(detector.scaleFactor, ScreenPointCoordinate(detector.focusX, detector.focusY))
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        if (active) controller.onScaleEnd()
        active = false
    }

    fun reset() {
        active = false
    }
}
