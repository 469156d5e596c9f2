/*
 * Checks that DevelopmentWatermarkView is added among the root map layer's children only for a map
 * built from a context lacking the loaded map's authorisation data. watermarks draws one frame and
 * counts such children.
 */
package map.overlay

import app.map.MapContext
import com.pelvirel.maplayr.TestMaps
import com.pelvirel.maplayr.model.map.Map
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatermarkTest {

    private fun watermarks(map: Map): Int {
        val view = TestMaps.mapView(map)
        view.drawFrame()
        // The children are counted after a frame is drawn, and only direct children of the root
        // layer are checked.
        return (0 until view.rootMapLayer.childCount).count { view.rootMapLayer.getChildAt(it) is DevelopmentWatermarkView }
    }

    @Test
    fun onlyAnUnauthorisedMapShowsTheDevelopmentWatermark() {
        val loaded = Map.load(TestMaps.bundle())
        val c = loaded.state.value
        // Copies the loaded map's bounds, terrain, buildings and projection into a new context.
        // The other arguments become null, an empty map or false, so the map is the same but
        // unauthorised.
        val unauthorised = MapContext(
            null, null, c.coordinateBounds, c.defaultTerrain, emptyMap(), c.buildings,
            c.geographicProjection, null, null, null, null, false
        )
        assertEquals(0, watermarks(loaded))
        assertEquals(1, watermarks(Map(unauthorised)))
    }
}
