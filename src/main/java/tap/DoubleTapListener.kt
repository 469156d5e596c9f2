package tap

import android.view.GestureDetector
import android.view.MotionEvent
import app.gesture2.MapGestureController
import com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate

/** A double tap zooms in at the tapped point. */
class DoubleTapListener(private val controller: MapGestureController) : GestureDetector.SimpleOnGestureListener() {

    override fun onDoubleTap(e: MotionEvent): Boolean {
        controller.onDoubleTap(ScreenPointCoordinate(e.x, e.y))
        return true
    }
}
