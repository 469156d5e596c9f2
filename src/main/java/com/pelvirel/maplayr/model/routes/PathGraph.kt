/*
 * Holds a route graph of vertices and edges parsed from a JSON object with vertices and edges
 * arrays. parse fills both lists in array order, so list positions become the indices that edges
 * and the adjacency table refer to. Any JSON or edge-validation failure is converted into
 * PathGraphException. At construction the graph precomputes, for every vertex, which edges touch
 * it, and nearestVertexIndex does a linear scan over vertex positions.
 */
package com.pelvirel.maplayr.model.routes

import com.pelvirel.maplayr.model.coordinate.MapPoint

import app.routing.GraphVertex

import org.json.JSONException
import org.json.JSONObject

class PathGraph(
    val vertices: List<GraphVertex>,
    val edges: List<Edge>
) {

    companion object {

        @Throws(PathGraph.PathGraphException::class)
        fun parse(routesJSON: JSONObject): PathGraph {
            val vertices = mutableListOf<GraphVertex>()
            val edges = mutableListOf<Edge>()

            try {
                val verticesJSONArray = routesJSON.getJSONArray("vertices")
                val edgesJSONArray = routesJSON.getJSONArray("edges")

                for (index in 0 until verticesJSONArray.length()) {
                    val vertexJSON = verticesJSONArray.getJSONObject(index)
                    val vertex = GraphVertex.parser.parse(vertexJSON)
                    vertices.add(vertex)
                }

                for (index in 0 until edgesJSONArray.length()) {
                    val edgesJSON = edgesJSONArray.getJSONObject(index)
                    val edge = Edge.parse(edgesJSON)
                    edges.add(edge)
                }
                return PathGraph(vertices, edges)
            } catch (e: JSONException) {
                // The original JSONException text is not carried over, only this generic hint.
                throw PathGraph.PathGraphException("JSONException. Is the routes.json file in the correct format?")
            } catch (e: Edge.EdgeException) {
                throw PathGraph.PathGraphException("MalformedData. Check startVertex, endVertex and distance values. ${e.message}")
            }
        }
    }

    // For each vertex, the indices of the edges that start or end at it
    private val vertexEdges = vertices.indices.map { vertexIndex -> edges.mapIndexedNotNull { index, edge ->
        if (edge.startVertex == vertexIndex || edge.endVertex == vertexIndex) {
            // A self-loop edge is listed once for its vertex, and an edge whose endpoints fall
            // outside the vertex range appears in no list.
            index
        } else {
            null
        }
    } }

    val adjacency: List<List<Int>>
        get() = vertexEdges

    fun nearestVertexIndex(coordinate: MapPoint): Int? {
        var smallestIndex: Int? = null
        var smallestDistance: Double? = null
        for ((index, vertex) in vertices.withIndex()) {
            val distance = coordinate.distanceTo(vertex.position)
            // The strict comparison keeps the first vertex on ties; with no vertices the loop
            // never runs and null is returned.
            if (smallestDistance == null || distance < smallestDistance) {
                smallestDistance = distance
                smallestIndex = index
            }
        }
        return smallestIndex
    }

    class PathGraphException(msg: String) : Exception(msg) {
        val errorMessage: String

        init {
            errorMessage = msg
        }
    }
}
