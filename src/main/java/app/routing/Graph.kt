/*
 * Loads a path network from JSON and answers nearest-vertex queries over it. GraphParser.parse
 * reads the vertices array and then the edges array, delegates each entry to the vertex and edge
 * parsers, and converts JSON or edge-validation failures into PathGraphException. Constructing a
 * Graph eagerly builds the adjacency index, where edges refer to vertices by list position.
 * findNearestVertex scans linearly over the vertices on the requested terrain.
 */
package app.routing

import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import com.pelvirel.maplayr.model.routes.EdgeException
import com.pelvirel.maplayr.model.routes.PathGraphException
import org.json.JSONException
import org.json.JSONObject

/**
 * Graph represents the collection of vertices and edges that make up a path network.
 */
class Graph(val vertices: List<GraphVertex>, val edges: List<Edge>) {
    companion object {
        val parser = GraphParser
    }

    object GraphParser {
        fun parse(json: JSONObject): Graph {
            // Both lists are filled inside the try, so a failure in any entry aborts the whole
            // parse and no partial graph is returned.
            val vertices = mutableListOf<GraphVertex>()
            val edges = mutableListOf<Edge>()
            try {
                val verticesJson = json.getJSONArray("vertices")
                val edgesJson = json.getJSONArray("edges")
                for (i in 0 until verticesJson.length()) {
                    val vertexJson = verticesJson.getJSONObject(i)
                    vertices.add(GraphVertex.parser.parse(vertexJson))
                }
                for (i in 0 until edgesJson.length()) {
                    val edgeJson = edgesJson.getJSONObject(i)
                    edges.add(Edge.parser.parse(edgeJson))
                }
            } catch (e: JSONException) {
                // The caught exception's message is not carried over here, unlike the
                // EdgeException branch below.
                throw PathGraphException("JSONException. Is the routes.json file in the correct format?")
            } catch (e: EdgeException) {
                throw PathGraphException("MalformedData. Check startVertex, endVertex and distance values. ${e.message}")
            }
            return Graph(vertices, edges)
        }
    }

    // For each vertex, the indices of the edges that start or end at it.
    val adjacency: List<List<Int>> = vertices.indices.map { vertex ->
        edges.mapIndexed { i, edge ->
            if (edge.startVertex == vertex || edge.endVertex == vertex) {
                // An edge whose start and end are the same vertex is still listed once, e.g. edge
                // 3 from 2 to 2 appears once in adjacency[2]; building this scans every edge for
                // every vertex.
                i
            } else {
                null
            }
        }.filterNotNull()
    }

    /**
     * Returns the index of the closest vertex whose terrainIds contain the terrain, or null when
     * the graph is empty or no vertex is on that terrain.
     */
    fun findNearestVertex(coordinate: MapPoint, terrainId: TerrainId): Int? {
        var nearest: Int? = null
        var nearestDistance: Double? = null
        vertices.forEachIndexed { i, vertex ->
            if (vertex.terrainIds.contains(terrainId)) {
                val distance = coordinate.distanceTo(vertex.position)
                // Strict less-than keeps the first vertex seen on ties, e.g. two vertices both 5.0
                // away resolve to the lower index.
                if (nearestDistance == null || distance < nearestDistance!!) {
                    nearest = i
                    nearestDistance = distance
                }
            }
        }
        return nearest
    }
}
