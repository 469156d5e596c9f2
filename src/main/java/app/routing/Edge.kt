/*
 * Builds routing edges from JSON. EdgeParser.parse reads each field through small private helpers
 * and assembles an Edge, and optional fields fall back to defaults. Vertex indices and distance
 * must be non-negative or an EdgeException is thrown, while missing required keys or wrong types
 * surface as org.json's JSONException. Graph's parser calls this once for each entry of its edges
 * array.
 */
package app.routing

import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import com.pelvirel.maplayr.model.routes.EdgeException
import app.util.JsonUtils
import org.json.JSONObject

/**
 * Edge is an edge in the Graph.
 *
 * @param startVertex The index of the start vertex for this edge.
 * @param endVertex   The index of the end vertex for this edge.
 * @param controlPoint1 First control point.
 * @param controlPoint2 Second control point.
 * @param distance The distance value of this edge.
 */
class Edge(
    val startVertex: Int,
    val endVertex: Int,
    val controlPoint1: MapPoint,
    val controlPoint2: MapPoint,
    val distance: Double,
    val flags: Set<String>? = null,
    val isBidirectional: Boolean = true,
    val terrainId: TerrainId = TerrainId.Default
) {
    companion object {
        val parser = EdgeParser
    }

    object EdgeParser {
        fun parse(json: JSONObject): Edge {
            val start = parseVertex(json, "startVertex")
            val end = parseVertex(json, "endVertex")
            val (cp1, cp2) = parseControlPoints(json, "controlPoints")
            val distance = parseDistance(json, "distance")
            val flags = parseFlags(json, "flags")
            // Edges default to bidirectional when the key is absent; optBoolean also returns true
            // when the value is not a boolean.
            val isBidirectional = json.optBoolean("isBidirectional", true)
            val layer = JsonUtils.optString(json, "layer")
            // A non-null layer string puts the edge on an auxiliary terrain carrying that string;
            // otherwise the edge lies on TerrainId.Default.
            val terrainId = layer?.let { TerrainId.Auxiliary(it) } ?: TerrainId.Default
            return Edge(
                start,
                end,
                cp1,
                cp2,
                distance,
                flags,
                isBidirectional,
                terrainId
            )
        }

        private fun parseControlPoints(
            json: JSONObject,
            key: String
        ): Pair<MapPoint, MapPoint> {
            // Expects an array whose first two elements are arrays that MapPoint.parse accepts;
            // further elements are ignored, and fewer than two makes getJSONArray throw
            // JSONException.
            val controlPoints = json.getJSONArray(key)
            val cp1JSON = controlPoints.getJSONArray(0)
            val cp1 = MapPoint.parse(cp1JSON)
            val cp2JSON = controlPoints.getJSONArray(1)
            val cp2 = MapPoint.parse(cp2JSON)
            return Pair(cp1, cp2)
        }

        private fun parseFlags(json: JSONObject, key: String): Set<String>? {
            // An absent or non-array "flags" value yields null rather than an empty set, so
            // callers see null for missing flags and an empty set for an empty array.
            val jsonArray = json.optJSONArray(key) ?: return null
            val result = mutableListOf<String>()
            val length = jsonArray.length()
            for (i in 0 until length) {
                result.add(jsonArray.getString(i))
            }
            // Converting to a set collapses duplicates, e.g. ["a","a","b"] becomes {a, b}.
            return result.toSet()
        }

        private fun parseDistance(json: JSONObject, key: String): Double {
            val value = json.getDouble(key)
            // Zero is accepted and only negatives are rejected; Graph's parser turns this
            // EdgeException into a PathGraphException.
            if (value < 0) throw EdgeException("Key $key is less than 0: $json")
            return value
        }

        private fun parseVertex(json: JSONObject, key: String): Int {
            val value = json.getInt(key)
            // Only the sign is checked here, e.g. -1 throws while 0 and any larger index pass.
            if (value < 0) throw EdgeException("Key $key is less than 0: $json")
            return value
        }
    }
}
