/*
 * Checks which terrains are shown after a building level is selected in the test map view.
 * shownAfterTransition builds a frame one second ahead, so it reads the state past the start of
 * the transition. It returns the master elevation and the terrain configurations keyed by id.
 */
package app.terrain

import com.pelvirel.maplayr.TestMaps
import com.pelvirel.maplayr.model.opengl.level.TerrainConfiguration
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelSwitchTest {
    private val view = TestMaps.mapView()
    /**
     * The test map must hold exactly one building, since single() fails otherwise.
     */
    private val hall = view.map!!.buildings.single()

    private fun shownAfterTransition(): Pair<Float, kotlin.collections.Map<TerrainId, TerrainConfiguration>> {
        val configurations = view.createFrameContext(System.nanoTime() + 1_000_000_000L)!!
            .animatingTerrainConfigurations.configurations
        return configurations.masterElevation to configurations.terrainConfigurations.associateBy { it.id }
    }

    @Test
    fun anUpperLevelIsStackedOverTheGroundLevel() {
        view.selectBuildingLevel(hall, hall.levels[1])
        val (master, shown) = shownAfterTransition()

        // For the upper level the master elevation drops to -0.001. All three terrains stay
        // present, but only hall-1 is opaque, while hall-0 and the default terrain are kept at
        // alpha 0.
        assertEquals(-0.001f, master, 1e-6f)
        assertEquals(setOf(TerrainId.Default, TerrainId.Auxiliary("hall-0"), TerrainId.Auxiliary("hall-1")), shown.keys)
        assertEquals(1f, shown.getValue(TerrainId.Auxiliary("hall-1")).layerAlpha)
        assertEquals(0f, shown.getValue(TerrainId.Auxiliary("hall-0")).layerAlpha)
        assertEquals(0f, shown.getValue(TerrainId.Default).layerAlpha)
    }

    @Test
    fun theGroundLevelLiesOnTheDefaultTerrainAndResetLeavesOnlyIt() {
        view.selectBuildingLevel(hall, hall.levels[0])
        val (master, ground) = shownAfterTransition()
        // The ground level leaves the master elevation at 0, keeps the default terrain opaque and
        // puts hall-0 at z index 1.
        assertEquals(0f, master)
        assertEquals(1f, ground.getValue(TerrainId.Default).layerAlpha)
        assertEquals(1, ground.getValue(TerrainId.Auxiliary("hall-0")).zIndex)

        // After reset, the default terrain is the only one shown.
        view.reset()
        assertEquals(setOf(TerrainId.Default), shownAfterTransition().second.keys)
    }
}
