/*
 * Builds a Map by passing each argument straight to the Map constructor, in the same order. Only
 * bounds and the default terrain are required; the rest default to empty buildings and layers, the
 * default projection and null.
 */
package app.map

import projection.GeographicProjection
import app.routing.RoutePlanner
import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.map.Building
import com.pelvirel.maplayr.model.map.Map
import com.pelvirel.maplayr.model.opengl.colortransformation.ColorTransformationMode
import com.pelvirel.maplayr.model.opengl.colortransformation.LightsMode
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import java.util.UUID

internal object MapBuilder {

    /**
     * Arguments go to Map positionally, so this parameter order must stay in step with the Map
     * constructor.
     */
    fun create(
        id: UUID? = null,
        creatorId: UUID? = null,
        coordinateBounds: CoordinateBounds<MapPoint>,
        defaultTerrain: Terrain,
        buildings: Set<Building> = setOf(),
        auxiliaryLayers: kotlin.collections.Map<TerrainId.Auxiliary, Terrain> = mapOf(),
        geographicProjection: GeographicProjection = GeographicProjection.DefaultProjection,
        routePlanner: RoutePlanner? = null,
        name: String? = null,
        colorTransformationMode: ColorTransformationMode? = null,
        lightsMode: LightsMode? = null
    ): Map = Map(
        id,
        creatorId,
        coordinateBounds,
        defaultTerrain,
        buildings,
        auxiliaryLayers,
        geographicProjection,
        routePlanner,
        name,
        colorTransformationMode,
        lightsMode
    )
}
