package app.routing

import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import org.json.JSONObject

/**
 * A graph vertex in map space and the terrains it stands on.
 */
class GraphVertex(val position: MapPoint, val terrainIds: Set<TerrainId> = setOf(TerrainId.Default)) {

    companion object {
        val parser = GraphVertexParser
    }

    object GraphVertexParser {
        /**
         * Reads {"position": [x, y], "layers": [id, ...]}; a null layer is the default terrain, and
         * a vertex without layers stands on the default terrain only.
         */
        fun parse(json: JSONObject): GraphVertex {
            val position = MapPoint.parse(json.getJSONArray("position"))
            val layers = json.optJSONArray("layers") ?: return GraphVertex(position)
            return GraphVertex(position, (0 until layers.length()).map {
                if (layers.isNull(it)) TerrainId.Default else TerrainId.Auxiliary(layers.getString(it))
            }.toSet())
        }
    }
}
