/*
 * Passes pan callbacks from PanGestureDetector on to MapGestureController, and always reports each
 * pan delta as consumed.
 */
package gesture

import app.gesture2.MapGestureController
import com.pelvirel.maplayr.model.geometry.vector.Vector2

class PanGestureAdapter(private val touchManager: MapGestureController): PanGestureDetector.PanGestureListener {

    override fun onPanEnd() = touchManager.onPanEnd()

    override fun onPan(delta: Vector2): Boolean {
        touchManager.onPan(delta)
        return true
    }

    override fun onPanStart() = touchManager.onPanStart()

}
