/*
 * Loads the test bundle folder with Map.load and checks what it yields: the building and its
 * levels, terrain ids, root tile indices, bounds, color and lights modes, and routes. A second
 * test checks that an unparseable, absent or inconsistent bundle surfaces as MapBundleException,
 * with a message naming the cause and what to check.
 */
package com.pelvirel.maplayr.model.map

import android.util.Range
import app.map.BundleSource
import app.tile.RootIndices
import com.pelvirel.maplayr.TestMaps
import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.map.tile.TileIndex
import com.pelvirel.maplayr.model.opengl.colortransformation.ColorTransformationMode
import com.pelvirel.maplayr.model.opengl.colortransformation.LightsMode
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MapBundleTest {

    @Test
    fun loadsBuildingsLevelsTerrainsAndRoutesFromTheFolder() {
        val map = Map.load(TestMaps.bundle())
        // state.value holds the loaded context: its terrains, default terrain, and color and
        // lights modes.
        val context = map.state.value

        val hall = map.buildings.single()
        assertEquals("hall", hall.id)
        assertEquals(listOf(0, 1), hall.levels.map { it.levelNumber })
        // Level 1 uses the auxiliary terrain hall-1; together with hall-0 and Default, it makes up
        // the context's terrain keys.
        assertEquals(TerrainId.Auxiliary("hall-1"), hall.levels[1].terrainId)
        assertEquals(MapRegion.Circle(MapPoint(445300.0, -6800150.0), 300.0), hall.influenceArea)
        assertEquals(setOf(TerrainId.Default, TerrainId.Auxiliary("hall-0"), TerrainId.Auxiliary("hall-1")), context.terrains.keys)
        // Zoom-18 tiles 133982..133988 × 86587..86592 become 4 × 4 root tiles at minZoom 17.
        assertEquals(RootIndices(TileIndex(17, 66991, 43293), 4, 4), context.defaultTerrain.rootIndices)
        assertEquals(MapPoint(445800.0, -6799800.0), map.coordinateBounds.bottomRight)
        assertEquals(ColorTransformationMode.Fixed(0.25f), context.colorTransformationMode)
        assertEquals(LightsMode.ColorTransformationPhaseRange(Range(0.5f, 1f)), context.lightsMode)
        assertNotNull(map.routes)
    }

    @Test
    fun brokenOrMissingBundlesGiveMapBundleExceptions() {
        // Manifest JSON that cannot be parsed is reported with a hint about the format.
        val broken = assertThrows(MapBundleException::class.java) { Map.load(TestMaps.bundle("broken")) }
        assertEquals("JSONException. Is the manifest.json file in the correct format?", broken.message)

        val missing = assertThrows(MapBundleException::class.java) {
            // A folder without manifest.json is reported with the FileNotFoundException hint.
            Map.load(BundleSource.FileBundleSource("/nonexistent/map"))
        }
        assertEquals("FileNotFoundException. Is the manifest.json file in the directory?", missing.message)

        // Copies the valid manifest into a temporary folder next to a routes.json whose edge ends
        // at vertex −1 while the vertex list is empty, so only the routes data is at fault.
        val folder = kotlin.io.path.createTempDirectory().toFile()
        folder.resolve("manifest.json").writeBytes(TestMaps.bundle().openStream("manifest.json").use { it.readBytes() })
        folder.resolve("routes.json").writeText("""{"vertices": [], "edges": [{"startVertex": 0, "endVertex": -1, "controlPoints": [[0, 0], [0, 0]], "distance": 1}]}""")
        val badRoutes = assertThrows(MapBundleException::class.java) { Map.load(BundleSource.FileBundleSource(folder.path)) }
        // startsWith leaves room for detail after the fixed hint.
        assertTrue(badRoutes.message!!.startsWith("MalformedData. Check startVertex, endVertex and distance values."))
    }
}
