/*
 * Checks that positionMarker hides a location marker whose level isn't the selected building level
 * and places the visible one by its coordinate. Two markers at one point, on levels 0 and 1, sit
 * in a selectable layer. After level 1 is selected and one frame is drawn, only the upper marker
 * shows, centred in the 800×800 layer.
 */
package map.overlay

import android.content.Context
import android.view.View
import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.TestMaps
import com.pelvirel.maplayr.androidLayer.annotation.SelectableMapLayers
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.map.Building
import com.pelvirel.maplayr.model.map.Level
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MarkerPositionerTest {

    /**
     * Each marker's level is taken from the only building, because single() throws unless the map
     * holds exactly one. onDraw hands every frame to positionMarker.
     */
    private class Marker(context: Context, val levelIndex: Int) : View(context), MapOverlay.LocationMarker2 {
        override fun getGeographicCoordinate() = GeographicCoordinate(51.9995, 4.0005)
        override fun getLevel(buildings: Set<Building>): Level? = buildings.single().levels[levelIndex]
        override fun onDraw(mapViewFrameContext: MapViewFrameContext) = MarkerPositioner.positionMarker(this, mapViewFrameContext)
    }

    @Test
    fun markersInALayerShowOnlyOnTheLevelThatIsShown() {
        val view = TestMaps.mapView()
        val layer = SelectableMapLayers(RuntimeEnvironment.getApplication())
        val ground = Marker(layer.context, 0)
        val upper = Marker(layer.context, 1)
        layer.addView(ground)
        layer.addView(upper)
        view.addMapLayer(layer)
        // The 800×800 layer puts the map centre at 400,400. The markers get a 20×20 size before
        // any frame is drawn.
        layer.layout(0, 0, 800, 800)
        ground.layout(0, 0, 20, 20)
        upper.layout(0, 0, 20, 20)
        // The camera is centred on the markers' coordinate, so a correctly placed visible marker
        // lands at the centre.
        view.moveCamera(coordinate = GeographicCoordinate(51.9995, 4.0005), altitude = 100.0)
        val hall = view.map!!.buildings.single()

        view.selectBuildingLevel(hall, hall.levels[1])
        // The frame context is created for a time one second (1_000_000_000 ns) after now.
        val frame = view.createFrameContext(System.nanoTime() + 1_000_000_000L)!!
        layer.onDraw(frame)

        assertEquals(View.GONE, ground.visibility)
        assertEquals(View.VISIBLE, upper.visibility)
        // The marker's coordinate is the camera's centre, so its pivot is placed in the middle of
        // the map view.
        assertEquals(400f, upper.x, 10f)
        assertEquals(400f, upper.y, 10f)
    }
}
