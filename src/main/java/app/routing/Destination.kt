/*
 * Pairs a geographic coordinate with the terrain it belongs to, used as a routing target.
 */
package app.routing

import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.map.Level
import com.pelvirel.maplayr.model.opengl.level.TerrainId

data class Destination(val coordinate: GeographicCoordinate, val terrainId: TerrainId) {
    /**
     * A null level falls back to TerrainId.Default, the same terrain an edge gets when its JSON
     * has no layer.
     */
    constructor(coordinate: GeographicCoordinate, level: Level? = null)
            : this(coordinate, level?.terrainId ?: TerrainId.Default)
}
