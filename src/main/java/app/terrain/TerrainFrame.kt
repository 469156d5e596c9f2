package app.terrain

import com.pelvirel.maplayr.model.opengl.level.TerrainConfigurations

/** The terrain configurations shown in one frame, and whether a transition is still running. */
data class TerrainFrame(val configurations: TerrainConfigurations, val isAnimating: Boolean)

/** Gives the terrain frame now and at a given time (System.nanoTime). */
interface TerrainSource {
    fun current(): TerrainFrame

    fun at(time: Long): TerrainFrame
}
