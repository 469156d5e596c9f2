/*
 * Turns touch events into pan gestures by tracking the centroid of the touching pointers. Once the
 * summed centroid movement reaches a 20 dp slop, each move is reported to the listener as a
 * world-space delta. Adding or lifting a pointer only re-samples the centroid, so the jump caused
 * by a finger change is never reported as pan movement. The MapViewFrameContext passed with each
 * event converts screen points to world positions.
 */
package gesture

import android.content.Context
import android.util.TypedValue
import android.view.MotionEvent
import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate
import com.pelvirel.maplayr.model.geometry.vector.Vector2

class PanGestureDetector(context: Context, private val listener: PanGestureListener) {

    private var panning: Boolean = false
    private var lastPoint: ScreenPointCoordinate? = null
    private var currentPoint: ScreenPointCoordinate? = null
    /**
     * Sums the centroid step lengths while not yet panning. It is reset by cancel, by pan end and
     * by the next ACTION_DOWN.
     */
    private var accumulatedDistance: Float = 0f
    private val touchSlop: Float

    init {
        // Converts 20 dp to pixels for this display; at a density of 2.0 this gives 40 px.
        touchSlop = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20f,
            context.resources.displayMetrics
        )
    }

    // Running mean, updated one value at a time
    private fun average(list: Iterable<Float>): Float {
        // For 2, 4 and 6: the mean starts at 2, becomes 3 with weight 1/2, then 3·2/3 + 6/3 = 4
        // with weight 1/3. An empty input returns 0.
        var mean = 0f

        list.forEachIndexed({ idx, it ->
            if (idx == 0) {
                mean = it
            } else {
                val w = 1f / (idx + 1f)
                mean *= (1 - w)
                mean += it * w
            }

        })


        return mean
    }

    /**
     * During ACTION_POINTER_UP the lifting pointer is still part of the event, so its index is
     * passed here and left out of the centroid.
     */
    private fun centroid(event: MotionEvent, ignoredPointerIndex: Int?): ScreenPointCoordinate {
        val points: MutableList<ScreenPointCoordinate> = ArrayList<ScreenPointCoordinate>()
        for (i in 0 until event.pointerCount) {
            val coordinate =
                if (ignoredPointerIndex == null || i != ignoredPointerIndex) ScreenPointCoordinate(
                    event.getX(i),
                    event.getY(i)
                ) else null
            if (coordinate != null) {
                points.add(coordinate)
            }
        }

        val x = average(points.map { it.x })
        val y = average(points.map { it.y })
        return ScreenPointCoordinate(x, y)
    }

    /**
     * Because currentPoint is set to null first, lastPoint is set to null as well.
     */
    private fun clearPoints() {
        currentPoint = null
        lastPoint = currentPoint
        resetPanState()
    }

    private fun resetPanState() {
        accumulatedDistance = 0f
        panning = false
    }

    /**
     * Clears the pan state without calling onPanEnd and keeps the tracked points, so a pan can
     * start again if movement continues.
     */
    fun cancel() {
        resetPanState()
    }

    fun onTouchEvent(
        motionEvent: MotionEvent,
        mapViewFrameContext: MapViewFrameContext
    ): Boolean {
        val current: ScreenPointCoordinate
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                clearPoints()
                lastPoint = currentPoint
                currentPoint = centroid(motionEvent, null)
                return true
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                lastPoint = currentPoint
                currentPoint = centroid(motionEvent, null)
                return true
            }

            MotionEvent.ACTION_POINTER_UP -> {
                lastPoint = currentPoint
                currentPoint = centroid(motionEvent, motionEvent.actionIndex)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                lastPoint = currentPoint
                // Relies on an earlier ACTION_DOWN having set currentPoint for this gesture.
                val last = currentPoint!!
                current = centroid(motionEvent, null)
                currentPoint = current
                if (!panning) {
                    // With a 40 px slop, moves of 15, 15 and 12 px total 42 on the third move.
                    // That move starts the pan and is itself reported below.
                    val diff = current.minus(last)
                    accumulatedDistance += diff.length()
                    if (accumulatedDistance >= touchSlop) {
                        panning = true
                        listener.onPanStart()
                    }
                }

                if (panning) {
                    // Both centroids are converted to world positions, so the delta is measured in
                    // world units, not screen pixels.
                    val lastVector = mapViewFrameContext.toWorldPosition(last)
                    val currentVector = mapViewFrameContext.toWorldPosition(current)
                    return listener.onPan(currentVector.minus(lastVector))
                }
                // Returned while movement is still below the slop.
                return false
            }

            // Returns true even when no pan started. In that case accumulatedDistance is left as
            // it is until the next ACTION_DOWN clears it.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (panning) {
                    resetPanState()
                    listener.onPanEnd()
                }
                return true
            }

            else -> {
                return false
            }
        }
    }

    /**
     * onPanStart is called once, when the slop is crossed. onPan is called for every later move,
     * and onPanEnd is called on up or cancel only while a pan is active.
     */
    interface PanGestureListener {

        fun onPanEnd()
        fun onPan(delta: Vector2): Boolean
        fun onPanStart()
    }

}
