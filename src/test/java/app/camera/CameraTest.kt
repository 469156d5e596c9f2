/*
 * Checks camera placement on a test map view in three ways: moving to a coordinate, fitting a
 * viewport around points, and letting a pan fling run on. Each test builds its own view from
 * TestMaps and places the camera with moveCamera. It then reads the result back through
 * createFrameContext or the view's camera position manager. moveCamera must therefore run before
 * the frame is read.
 */
package app.camera

import com.pelvirel.maplayr.TestMaps
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    /**
     * Shared target that lies 0.0005 degrees south and east of 52, 4; both the move test and the
     * fling test start from it.
     */
    private val target = GeographicCoordinate(51.9995, 4.0005)

    @Test
    fun movesToACoordinate() {
        val view = TestMaps.mapView()
        view.moveCamera(coordinate = target, altitude = 100.0)

        val frame = view.createFrameContext()!!
        assertEquals(0.0, frame.cameraPositionGeographicCoordinate.distanceTo(target), 0.5)
    }

    @Test
    fun fitsPointsInAnEnclosingCircle() {
        val west = GeographicCoordinate(52.0, 4.0)
        val east = west.destination(200.0, 90.0)
        // Three points: west, one 50 out on bearing 80, and east 200 out on bearing 90. The
        // enclosing circle is set by the two farthest points, so its span is 200 and its centre
        // lies 100 from each. The middle point lies about 51.5 from that centre, so it does not
        // widen the circle.
        val viewport = TestMaps.mapView().createViewport(listOf(west, west.destination(50.0, 80.0), east))!!

        assertEquals(200.0, viewport.span, 1.0)
        assertEquals(100.0, viewport.center.distanceTo(west), 1.0)
        assertEquals(100.0, viewport.center.distanceTo(east), 1.0)
    }

    @Test
    fun aPanFlingCarriesOnWithinTheMapBounds() {
        val view = TestMaps.mapView()
        view.moveCamera(coordinate = target, altitude = 100.0)
        val previous = view.createFrameContext()!!
        val position = previous.cameraPosition.lateralPosition
        // The later frame differs from the earlier one only in its time and a 0.05 step along x;
        // updatePanFling derives the fling from this pair of frames.
        val current = previous.copy(
            time = previous.time + 100_000_000L,
            cameraPosition = previous.cameraPosition.copyWithLateralPosition(position.plus(com.pelvirel.maplayr.model.geometry.vector.Vector2(0.05f, 0f)))
        )
        view.cameraPositionManager.updatePanFling(current, previous)

        // The state is taken 10_000_000_000 units past System.nanoTime(). It must lie beyond the
        // starting x plus the 0.05 step, yet no further right than positionBounds allows.
        val later = view.cameraPositionManager.computeCameraState(System.nanoTime() + 10_000_000_000L, current.mapViewContext)
        // The fling is added onto the camera state that was set before it.
        assertTrue(later.x > previous.cameraPosition.x + 0.05f)
        assertTrue(later.x <= current.mapViewContext.map.positionBounds.bottomRight.x)
    }
}
