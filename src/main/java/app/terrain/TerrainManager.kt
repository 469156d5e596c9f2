/*
 * Decides which terrain layers are drawn, and how, by swapping a single TerrainSource that answers
 * what the frame looks like at a given time. The source is one of three kinds: a fixed outdoor
 * default, a live reader of a MapViewState, or a transition that blends a snapshot into a target
 * set over an Animation. Selecting a level builds a target TerrainConfigurations from the
 * building's levels and hands it to transitionTo. transitionTo samples the active source now,
 * splits old and new layers by TerrainId, and installs a transition. Callers then poll stateAt,
 * while fadeColor derives each layer's tint from two elevations.
 */
package app.terrain

import app.geometry.Plane
import vector.Vector3
import app.util.Color4Utils
import com.pelvirel.maplayr.model.color.Color4
import com.pelvirel.maplayr.model.map.Building
import com.pelvirel.maplayr.model.map.Level
import com.pelvirel.maplayr.model.opengl.camera.movement.animation.Animation
import com.pelvirel.maplayr.model.opengl.level.TerrainConfiguration
import com.pelvirel.maplayr.model.opengl.level.TerrainConfigurations
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import com.pelvirel.maplayr.model.opengl.level.TerrainState
import com.pelvirel.maplayr.model.state.MapViewState
import kotlin.math.max
import kotlin.math.min

/**
 * Manages the terrain visualization for different building levels.
 *
 * - Default shows the outdoor terrain.
 * - Auxiliary shows the terrain of a building level.
 *
 * When switching levels, new configurations are built and the current ones
 * are animated towards them.
 */
class TerrainManager {

    /**
     * This is the only mutable state, and every public read goes through it. Each call to
     * transitionTo or bindMapView replaces it, and its starting value shows the outdoor terrain
     * alone.
     */
    private var source: TerrainSource = DefaultTerrainSource()

    fun showDefault() {
        // The target is one opaque Default layer with a transparent mix colour. Any auxiliary
        // layer present now is missing from this target, so it fades out during the transition.
        transitionTo(
            TerrainConfigurations(
                0f,
                listOf(
                    TerrainConfiguration(
                        TerrainId.Default,
                        0f,
                        0,
                        1f,
                        1f,
                        Color4(0f, 0f, 0f, 0f),
                    ),
                ),
            ),
        )
    }

    /**
     * Time must come from the same clock as System.nanoTime in transitionTo, because a transition
     * measures its progress from that start.
     */
    fun stateAt(time: Long): TerrainFrame = source.at(time)

    fun bindMapView(state: MapViewState) {
        // Replaces the active source at once, even mid-transition, with no animation. The next
        // transition then starts from the map view's configurations.
        source = MapViewTerrainSource(state)
    }

    /**
     * Uses current(), so during a transition this returns the finished target rather than the
     * in-between frame.
     */
    fun getTerrainState(): TerrainState =
        TerrainState(source.current().configurations)

    fun selectLevel(building: Building, level: Level) {
        // A level that is not in the building is ignored, and the current source stays as it is.
        if (level !in building.levels) return

        when (val id = level.terrainId) {
            is TerrainId.Default -> {
                showDefault()
            }

            is TerrainId.Auxiliary -> {
                // At the ground level both layers sit at elevation 0 and are fully visible, with
                // the building layer at zIndex 1 above the default at 0. fadeColor(0, 0) takes the
                // sky branch with top 0, so its alpha is 0.8 * (1 - 1/1) = 0.
                if (level.levelNumber == 0) {
                    // Ground level — show the default terrain with the building ground level on top
                    transitionTo(
                        TerrainConfigurations(
                            0f,
                            listOf(
                                TerrainConfiguration(
                                    TerrainId.Default,
                                    0f,
                                    0,
                                    1f,
                                    1f,
                                    fadeColor(0f, 0f),
                                ),
                                TerrainConfiguration(
                                    level.terrainId,
                                    0f,
                                    1,
                                    1f,
                                    1f,
                                    fadeColor(0f, 0f),
                                ),
                            ),
                        ),
                    )
                    return
                }

                // For level 2 the master elevation is -0.002. Levels 0, 1 and 2 then sit at 0,
                // 0.001 and 0.002 with zIndex 1, 2 and 3, and only level 2 keeps layerAlpha 1. In
                // fadeColor, bottom minus top equals 0.002, so each takes the sky branch with top
                // = elevation - 0.002. That gives sky alphas of 0.4, about 0.267 and 0, so lower
                // floors are tinted more.
                if (level.levelNumber > 0) {
                    // Elevated level — stack the levels up to the selected one
                    val masterElevation = -level.levelNumber * 0.001f

                    // Takes every level numbered from 0 up to the selected one, so several levels
                    // sharing a number all appear. Sorting by elevation places lower floors first,
                    // after the default layer.
                    val levelTerrains = building.levels
                        .filter { it.levelNumber in 0..level.levelNumber }
                        .map { currentLevel ->
                            val targetElevation = currentLevel.levelNumber * 0.001f
                            TerrainConfiguration(
                                currentLevel.terrainId,
                                targetElevation,
                                currentLevel.levelNumber + 1,
                                1f,
                                if (currentLevel == level) 1f else 0f,
                                fadeColor(targetElevation, masterElevation + targetElevation),
                            )
                        }
                        .sortedWith(ConfigurationComparator())

                    // The default terrain keeps alpha 1 but layerAlpha 0. Its tint fadeColor(0,
                    // master) takes the sky branch, which gives 0.4 for level 2.
                    transitionTo(
                        TerrainConfigurations(
                            masterElevation,
                            listOf(
                                TerrainConfiguration(
                                    TerrainId.Default,
                                    0f,
                                    0,
                                    1f,
                                    0f,
                                    fadeColor(0f, masterElevation),
                                ),
                            ) + levelTerrains,
                        ),
                    )
                    return
                }

                // Below ground level — show the ground levels together with the selected level
                val masterElevation = 0.001f
                // Collects every ground level plus the selected basement. The max() clamp puts any
                // basement at -0.001 however deep it is. For level -2 that gives elevation -0.001,
                // zIndex 2 and layerAlpha 1, and fadeColor(-0.001, 0) takes the shadow branch with
                // top 0, so alpha is 0. A ground level sits at 0 with zIndex 1 and shadow alpha
                // 0.6 * (1 - 1/6) = 0.5, which is the same tint given to the default layer.
                val basementLevels = building.levels.filter { it.levelNumber == 0 } + level
                val levelTerrains = basementLevels.map { basementLevel ->
                    val elevation = max(basementLevel.levelNumber * 0.001f, -0.001f)
                    val zIndex = if (basementLevel.levelNumber == level.levelNumber) 2 else 1
                    TerrainConfiguration(
                        basementLevel.terrainId,
                        elevation,
                        zIndex,
                        1f,
                        if (basementLevel == level) 1f else 0f,
                        fadeColor(elevation, elevation + 0.001f),
                    )
                }

                transitionTo(
                    TerrainConfigurations(
                        masterElevation,
                        listOf(
                            TerrainConfiguration(
                                TerrainId.Default,
                                0f,
                                0,
                                1f,
                                0f,
                                fadeColor(0f, 0.001f),
                            ),
                        ) + levelTerrains,
                    ),
                )
            }
        }
    }

    /**
     * The snapshot is whatever the current source shows at this moment. If a transition is still
     * running, the new one starts from its mid-animation frame, so the view does not jump.
     */
    private fun transitionTo(newConfigs: TerrainConfigurations) {
        val now = System.nanoTime()
        val current = source.at(now)

        // associateBy keeps the last configuration when ids repeat, so duplicate ids within one
        // set collapse into one entry.
        val oldMap = current.configurations.terrainConfigurations.associateBy { it.id }
        val newMap = newConfigs.terrainConfigurations.associateBy { it.id }

        val onlyNew = newMap.keys.minus(oldMap.keys).associateWith { newMap.getValue(it) }
        // Keys come from the intersection, so both sides of each pair are present even though the
        // type allows null.
        val both = newMap.keys.intersect(oldMap.keys).associateWith { oldMap[it] to newMap[it] }
        val onlyOld = oldMap.keys.minus(newMap.keys).associateWith { oldMap.getValue(it) }

        source = TransitionTerrainSource(now, onlyNew, onlyOld, both, current, newConfigs)
    }

    /**
     * Steady state — the default configuration with no interpolation.
     */
    private class DefaultTerrainSource : TerrainSource {
        /**
         * Matches the target built by showDefault, and the false flag marks the frame as not
         * animating.
         */
        override fun current(): TerrainFrame {
            return TerrainFrame(
                TerrainConfigurations(
                    0f,
                    listOf(
                        TerrainConfiguration(
                            TerrainId.Default,
                            0f,
                            0,
                            1f,
                            1f,
                            Color4(0f, 0f, 0f, 0f),
                        ),
                    ),
                ),
                false,
            )
        }

        override fun at(time: Long): TerrainFrame = current()
    }

    /**
     * Reads terrain state from a MapViewState.
     */
    private class MapViewTerrainSource(
        private val state: MapViewState,
    ) : TerrainSource {
        /**
         * Reads state.terrainState on every call, so changes in the MapViewState appear
         * immediately. The time argument is ignored.
         */
        override fun current(): TerrainFrame =
            TerrainFrame(state.terrainState.terrainConfigurations, false)

        override fun at(time: Long): TerrainFrame = current()
    }

    /**
     * Interpolates between two sets of configurations during a transition.
     */
    private class TransitionTerrainSource(
        startTime: Long,
        private val onlyInNew: Map<TerrainId, TerrainConfiguration>,
        private val onlyInOld: Map<TerrainId, TerrainConfiguration>,
        private val inBoth: Map<TerrainId, Pair<TerrainConfiguration?, TerrainConfiguration?>>,
        private val underlying: TerrainFrame,
        private val targetConfigurations: TerrainConfigurations,
    ) : TerrainSource {

        /**
         * The animation starts with the transition, has duration 0.3f and is linear. Its valueAt
         * gives the progress that interpolate treats as running from 0 to 1.
         */
        private val animation = Animation(
            startTime,
            0.3f,
            Animation.TimingFunction.Linear,
        )

        /**
         * The output list holds new-only layers first, then old-only, then shared ones, so it does
         * not follow the target's order. At exactly 0 the new-only layers are left out entirely
         * rather than added at zero alpha. At exactly 1 the old-only layers are dropped, so the
         * final frame holds just the target's layers.
         */
        private fun interpolate(progress: Float): TerrainFrame {
            val interpolatedConfigs = mutableListOf<TerrainConfiguration>()

            // Configurations only in the new set fade in
            if (progress != 0f) {
                for (entry in onlyInNew) {
                    val new = entry.value
                    interpolatedConfigs.add(
                        TerrainConfiguration(
                            entry.key,
                            new.elevationAboveDefaultTerrain,
                            new.zIndex,
                            progress * new.alpha,
                            progress * new.layerAlpha,
                            Color4(new.mixColor.rgb, new.mixColor.alpha * progress),
                        ),
                    )
                }
            }

            // Configurations only in the old set fade out
            if (progress != 1f) {
                for (entry in onlyInOld) {
                    val old = entry.value
                    val invertedProgress = 1f - progress
                    interpolatedConfigs.add(
                        TerrainConfiguration(
                            entry.key,
                            old.elevationAboveDefaultTerrain,
                            old.zIndex,
                            old.alpha * invertedProgress,
                            old.layerAlpha * invertedProgress,
                            Color4(old.mixColor.rgb, invertedProgress * old.mixColor.alpha),
                        ),
                    )
                }
            }

            // Configurations in both sets interpolate between old and new values
            if (progress == 0f) {
                // At either end the shared layers are copied unchanged from the old set or the new
                // set.
                interpolatedConfigs.addAll(inBoth.values.mapNotNull { it.first })
            } else if (progress == 1f) {
                interpolatedConfigs.addAll(inBoth.values.mapNotNull { it.second })
            } else {
                // Between the ends, elevation and zIndex jump to the new values at once, while
                // alpha, layerAlpha and mix colour move linearly. For example, layerAlpha going
                // from 1 to 0 is 0.5 at progress 0.5.
                for (entry in inBoth) {
                    val pair = entry.value
                    val old = pair.first
                    val new = pair.second
                    if (old != null && new != null) {
                        interpolatedConfigs.add(
                            TerrainConfiguration(
                                entry.key,
                                new.elevationAboveDefaultTerrain,
                                new.zIndex,
                                old.alpha + progress * (new.alpha - old.alpha),
                                old.layerAlpha + progress * (new.layerAlpha - old.layerAlpha),
                                old.mixColor + Color4Utils.scale(progress, new.mixColor - old.mixColor),
                            ),
                        )
                    }
                }
            }

            // The master elevation is also blended linearly. Going from -0.002 to 0.001 it reads
            // -0.0005 at progress 0.5, and the animating flag comes from animation.isIncomplete.
            return TerrainFrame(
                TerrainConfigurations(
                    underlying.configurations.masterElevation +
                        (targetConfigurations.masterElevation - underlying.configurations.masterElevation) * progress,
                    interpolatedConfigs,
                ),
                animation.isIncomplete(progress),
            )
        }

        /**
         * Returns the end state whatever the clock says.
         */
        override fun current(): TerrainFrame = interpolate(1f)

        override fun at(time: Long): TerrainFrame = interpolate(animation.valueAt(time))
    }

    companion object {
        val defaultState = Plane(Vector3(0f, 0f, 1f), 0f)

        private val skyColor = Color4(0.5294118f, 0.80784315f, 0.92156863f, 0.8f)
        private val shadowColor = Color4(0f, 0f, 0f, 0.6f)

        /**
         * Colour mixed into a terrain layer, chosen by comparing the two elevations.
         */
        private fun fadeColor(bottom: Float, top: Float): Color4 {
            // When bottom is at or above top, the sky tint grows as top falls below zero, with
            // alpha 0.8 * (1 - 1/(500d + 1)) where d = -min(top, 0). Otherwise the shadow tint
            // grows as top rises above zero, scaled by 5000, so top 0.001 gives 0.5. Each tint
            // approaches its base alpha as the distance grows and is 0 when top is 0.
            return if (bottom - top >= 0f) {
                Color4(skyColor.rgb, skyColor.alpha * (1f - 1f / (500f * -min(top, 0f) + 1f)))
            } else {
                Color4(shadowColor.rgb, shadowColor.alpha * (1f - 1f / (5000f * max(top, 0f) + 1f)))
            }
        }
    }

    private class ConfigurationComparator : Comparator<TerrainConfiguration> {
        override fun compare(o1: TerrainConfiguration, o2: TerrainConfiguration): Int {
            // Only elevation is compared. sortedWith is stable, so layers with equal elevation
            // keep the order the filter produced.
            return compareValues(o1.elevationAboveDefaultTerrain, o2.elevationAboveDefaultTerrain)
        }
    }
}
