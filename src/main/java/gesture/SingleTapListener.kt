package gesture

import android.view.GestureDetector
import android.view.MotionEvent
import com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate

/**
 * Hands a tap to onTapUp as soon as the finger lifts, and to onConfirmed once it is known not to
 * be the first tap of a double tap. A touch is claimed on down only where onTapUp answers true.
 */
class SingleTapListener(
    private val onTapUp: (ScreenPointCoordinate) -> Boolean,
    private val onConfirmed: (ScreenPointCoordinate) -> Boolean
) : GestureDetector.SimpleOnGestureListener() {

    override fun onDown(e: MotionEvent) = onTapUp(ScreenPointCoordinate(e.x, e.y))

    override fun onSingleTapUp(e: MotionEvent) = onTapUp(ScreenPointCoordinate(e.x, e.y))

    override fun onSingleTapConfirmed(e: MotionEvent) = onConfirmed(ScreenPointCoordinate(e.x, e.y))
}
