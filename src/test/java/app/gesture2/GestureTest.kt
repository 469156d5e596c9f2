/*
 * Sends a drag through dispatchTouchEvent and checks that the camera pans so that the grabbed
 * ground point follows the finger.
 */
package app.gesture2

import android.os.SystemClock
import android.view.MotionEvent
import com.pelvirel.maplayr.TestMaps
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GestureTest {

    @Test
    fun aDragPansTheCamera() {
        val view = TestMaps.mapView()
        view.moveCamera(coordinate = GeographicCoordinate(51.9995, 4.0005), altitude = 100.0)
        val before = view.createFrameContext()!!
        // The world point under the spot where the drag starts; it is later compared with the
        // point under the spot where the drag ends.
        val grabbed = before.toWorldPosition(com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate(400f, 400f))

        val down = SystemClock.uptimeMillis()
        // All events share the down time, and at is the offset from it in milliseconds; y stays at
        // 400, so only x moves.
        fun send(action: Int, x: Float, at: Long) =
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, x, 400f, 0))
        send(MotionEvent.ACTION_DOWN, 400f, 0)
        // Ten moves of 20 px each, 16 ms apart, take x from 400 to 200. The up event also lands at
        // 200, so the finger travels 200 px left in all.
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, 400f - 20f * step, 16L * step)
        send(MotionEvent.ACTION_UP, 200f, 200)

        // The ground point that was under the finger at (400, 400) now lies under (200, 400).
        val after = view.createFrameContext()!!
        val underFinger = after.toWorldPosition(com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate(200f, 400f))
        assertTrue(after.cameraPosition.lateralPosition != before.cameraPosition.lateralPosition)
        assertEquals(grabbed.x, underFinger.x, 0.01f)
        assertEquals(grabbed.y, underFinger.y, 0.01f)
    }
}
