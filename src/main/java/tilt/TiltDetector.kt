package tilt

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import app.gesture2.MapGestureController
import kotlin.math.abs

/**
 * Turns two fingers dragged together vertically into tilt steps: the listener hears when the
 * tilt begins, each vertical step in pixels, and its end.
 */
class TiltDetector(context: Context, private val listener: TiltListener) {
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var startY = 0f
    private var lastY = 0f
    private var lastTime = 0L
    private var tracking = false
    private var tilting = false

    private fun averageY(event: MotionEvent) = (event.getY(0) + event.getY(1)) / 2f

    fun onTouchEvent(event: MotionEvent, eventTime: Long): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                tracking = true
                startY = averageY(event)
                lastY = startY
            }
            MotionEvent.ACTION_MOVE -> if (tracking && event.pointerCount == 2 && eventTime >= lastTime) {
                val y = averageY(event)
                if (!tilting && abs(y - startY) > slop && abs(event.getY(0) - event.getY(1)) < abs(event.getX(0) - event.getX(1))) {
                    tilting = true
                    lastY = y
                    listener.onBegin()
                } else if (tilting) {
                    listener.onTilt(y - lastY)
                    lastY = y
                }
                lastTime = eventTime
            }
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (tilting) listener.onEnd()
                tracking = false
                tilting = false
            }
        }
        return tilting
    }
}

class TiltListener(private val controller: MapGestureController) {
    fun onBegin() = controller.onTiltStart()

    fun onTilt(deltaY: Float) = controller.onTilt(deltaY)

    fun onEnd() = controller.onTiltEnd()
}
