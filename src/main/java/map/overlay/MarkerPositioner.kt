/*
 * Places a location marker for the current frame by finding its level among the map's buildings
 * and handing the coordinate and that level's terrain to the shared marker layout.
 */
package map.overlay

import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.model.opengl.level.TerrainId

internal object MarkerPositioner {
    fun positionMarker(locationMarker: MapOverlay.LocationMarker2, mapViewFrameContext: MapViewFrameContext) {
        val layout = MapOverlay.LocationMarker2.LAYOUT

        val geographicCoordinate = locationMarker.getGeographicCoordinate()
        val level = locationMarker.getLevel(mapViewFrameContext.mapViewContext.map.buildings)
        // A marker with no level is placed on the default terrain.
        val terrainId = level?.terrainId ?: TerrainId.Default

        layout.layout(locationMarker, mapViewFrameContext, geographicCoordinate, terrainId)
    }
}
