/*
 * Moves a test map view's camera around the building "hall" and records its focus events as frames
 * are drawn. A building is focused while the camera is within its 300 m circle and inside its 500
 * m influence span, and each change is reported once.
 */
package focus

import app.gesture2.BuildingFocusListener
import com.pelvirel.maplayr.TestMaps
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.map.Building
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FocusedBuildingTest {

    @Test
    fun aBuildingIsFocusedWhileTheCameraIsInItsInfluenceAreaAndSpan() {
        val view = TestMaps.mapView()
        val events = mutableListOf<String>()
        view.addFocusedBuildingListener(object : BuildingFocusListener {
            override fun buildingDidBecomeFocused(building: Building) { events += "in ${building.id}" }
            override fun buildingDidBecomeUnfocused(building: Building) { events += "out ${building.id}" }
        })

        view.moveCamera(coordinate = GeographicCoordinate(51.9995, 4.0005), altitude = 100.0)
        view.drawFrame()
        // Two frames over the hall give a single focus event, so only changes are reported.
        view.drawFrame()
        // About 600 m east, outside the 300 m circle around the hall.
        view.moveCamera(coordinate = GeographicCoordinate(51.9995, 4.0095), altitude = 100.0)
        // Leaving the circle unfocuses the hall.
        view.drawFrame()
        // Back over the hall, but zoomed out beyond its 500 m influence span.
        view.moveCamera(coordinate = GeographicCoordinate(51.9995, 4.0005), altitude = 5000.0)
        // Over the hall again but at 5000 m, so there is no second focus.
        view.drawFrame()

        assertEquals(listOf("in hall", "out hall"), events)
    }
}
