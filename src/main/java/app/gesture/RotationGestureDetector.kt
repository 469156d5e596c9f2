/*
 * Detects a two-finger twist from Android MotionEvents and reports it to a RotationListener.
 * onTouchEvent keeps pointer ids in a PointerTracker and, on each move, stores the screen
 * positions of the ids that first() and second() return. It measures how far the line between
 * those two points turned since the previous move. These deltas build up in angle until their size
 * passes a threshold; then onBegin fires and every later move calls onRotate with the focal point
 * in world coordinates. When a tracked pointer lifts or the stream is cancelled during a rotation,
 * onEnd fires, and ACTION_DOWN clears all state before a new gesture.
 */
package app.gesture

import android.view.MotionEvent
import app.pointers.PointerTracker
import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate
import com.pelvirel.maplayr.model.geometry.vector.Vector2
import geometry2.midpoint
import kotlin.math.abs
import kotlin.math.atan2

class RotationGestureDetector(private val listener: RotationListener) {
    interface RotationListener {
        fun onRotate(degreeDelta: Float, focalPoint:Vector2): Boolean
        fun onBegin()
        fun onEnd()
    }

    /**
     * angle holds the rotation in radians summed before the gesture begins, and the sum since it
     * began once rotating is true.
     */
    private var previousAngle: Float = 0.0f
    private var angle: Float = 0.0f
    private var rotating = false
    private val pointers = PointerTracker<Int>()
    private var previousFirst = ScreenPointCoordinate(0.0f, 0.0f)
    private var previousSecond = ScreenPointCoordinate(0.0f, 0.0f)
    private var firstPointer = ScreenPointCoordinate(0.0f, 0.0f)
    private var secondPointer = ScreenPointCoordinate(0.0f, 0.0f)
    // Accumulated rotation needed before a rotation gesture begins.
    private val threshold = Math.toRadians(10.0)
    /**
     * Midpoint of the two pointers in screen coordinates; it is converted with toWorldPosition
     * before it reaches the listener.
     */
    private var focalPoint = ScreenPointCoordinate(0.0f,0.0f)

    /**
     * Looks up each tracked id's index in this event, because pointer indices can change between
     * events while ids stay the same.
     */
    private fun updatePointers(event: MotionEvent) {
        pointers.first()?.also {
            val index =  event.findPointerIndex(it)
            firstPointer = ScreenPointCoordinate(event.getX(index), event.getY(index))
        }
        pointers.second()?.also {
            val index =  event.findPointerIndex(it)
            secondPointer = ScreenPointCoordinate(event.getX(index), event.getY(index))
        }
    }

    /**
     * Drops the tracked ids and zeroes the stored positions and angles, so the next gesture starts
     * from empty state.
     */
    private fun clearPointers() {
        pointers.clear()
        previousFirst = ScreenPointCoordinate(0.0f,0.0f)
        previousSecond = ScreenPointCoordinate(0.0f,0.0f)
        firstPointer = ScreenPointCoordinate(0.0f,0.0f)
        secondPointer = ScreenPointCoordinate(0.0f,0.0f)
        resetAngles()
    }

    private fun resetAngles() {
        previousAngle = 0.0f
        angle = 0.0f
        rotating = false
    }

    /**
     * Clears only the angles and the rotating flag; tracked pointers and positions stay, and onEnd
     * is not called.
     */
    fun reset() {
        resetAngles()
    }

    fun onTouchEvent(motionEvent: MotionEvent, mapViewFrameContext: MapViewFrameContext): Boolean {
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Last move's positions are saved before the refresh so angleBetween compares old
                // against new.
                previousFirst = firstPointer
                previousSecond = secondPointer
                updatePointers(motionEvent)
                if (pointers.first() != null && pointers.second() != null) {
                    focalPoint = midpoint(firstPointer, secondPointer)
                    val deltaAngle = RotationDetectorFactory.angleBetween(previousFirst,previousSecond,firstPointer,secondPointer)
                    previousAngle = angle
                    angle += deltaAngle

                    // Example: 10 degrees is about 0.1745 rad, so moves of 0.06 each cross it on
                    // the third (sum 0.18). angle is then reset to just 0.06, so the turn made
                    // before the threshold is never reported.
                    if (!rotating && abs(angle) > threshold) {
                        rotating = true
                        previousAngle = 0.0f
                        angle = deltaAngle
                        listener.onBegin()
                    }

                    if (rotating) {
                        // deltaAngle is the radian value from angleBetween.
                        listener.onRotate(deltaAngle, mapViewFrameContext.toWorldPosition(focalPoint))
                        rotating = true
                    }
                }
            }
            MotionEvent.ACTION_DOWN -> {
                clearPointers()
                pointers.add(motionEvent.getPointerId(motionEvent.actionIndex))
                // Records the first finger's position so a later ACTION_POINTER_DOWN has a
                // starting point for the first move.
                firstPointer = ScreenPointCoordinate(motionEvent.getX(), motionEvent.getY())
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = motionEvent.actionIndex
                val pid = motionEvent.getPointerId(index)
                if (pointers.add(pid)) {
                    // Only for an id that was newly added: positions are refreshed so the next
                    // move measures from here, and the summed angle starts again.
                    updatePointers(motionEvent)
                    resetAngles()
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val index = motionEvent.actionIndex
                val pid = motionEvent.getPointerId(index)
                if (pointers.remove(pid) && rotating) {
                    resetAngles()
                    listener.onEnd()
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // The stream was cancelled, so an open rotation is closed and all state discarded.
                if (rotating) {
                    listener.onEnd()
                }
                clearPointers()
            }
            MotionEvent.ACTION_UP -> {
                val index = motionEvent.actionIndex
                val pid = motionEvent.getPointerId(index)
                if (pointers.remove(pid) && rotating) {
                    resetAngles()
                    listener.onEnd()
                }
            }
        }
        // True while a rotation is in progress after this event.
        return rotating
    }

    companion object RotationDetectorFactory {
        private fun angleBetween(start1:ScreenPointCoordinate, end1:ScreenPointCoordinate, start2:ScreenPointCoordinate, end2:ScreenPointCoordinate):Float {
            val a1 = start1.minus(end1)
            val a2 = start2.minus(end2)
            // This is the old line direction minus the new one. Example: 170 degrees before and
            // -170 after gives 340 degrees, which the wrap below turns into -20 degrees.
            var theta = atan2(a1.y, a1.x) - atan2(a2.y, a2.x)
            // Wrap the difference into [-PI, PI].
            if (theta > Math.PI) {
                theta -= (Math.PI * 2.0f).toFloat()
            } else if (theta < -Math.PI) {
                theta += (Math.PI * 2.0f).toFloat()
            }
            return theta
        }
    }
}
