/*
 * Builds route edges from JSON objects and rejects negative vertex indices or distance. parse
 * reads each field through private helpers in a fixed order, then constructs the edge. A missing
 * or mistyped required field surfaces as JSONException, while a negative value raises
 * EdgeException. Control points come from an array of point arrays, flags are optional, and
 * direction defaults to bidirectional.
 */
package com.pelvirel.maplayr.model.routes

import com.pelvirel.maplayr.model.coordinate.MapPoint

import kotlin.Pair

import org.json.JSONException
import org.json.JSONObject

class Edge(
    val startVertex: Int,
    val endVertex: Int,
    val controlPoint1: MapPoint,
    val controlPoint2: MapPoint,
    val distance: Double,
    val flags: Set<String>?,
    val isBidirectional: Boolean
) {

    companion object {

        @Throws(Edge.EdgeException::class, JSONException::class)
        fun parse(edgesJSON: JSONObject): Edge {
            val startVertex = parseNonNegativeInt(edgesJSON, "startVertex")
            val endVertex = parseNonNegativeInt(edgesJSON, "endVertex")
            val (controlPoint1, controlPoint2) = parseControlPoints(edgesJSON, "controlPoints")
            val distance = parseNonNegativeDouble(edgesJSON, "distance")
            val flags = parseFlags(edgesJSON, "flags")
            // Absent or non-boolean values fall back to true, so edges are two-way unless the JSON
            // says otherwise.
            val isBidirectional = edgesJSON.optBoolean("isBidirectional", true)

            return Edge(startVertex, endVertex, controlPoint1, controlPoint2, distance, flags, isBidirectional)
        }

        @Throws(JSONException::class)
        private fun parseControlPoints(json: JSONObject, key: String): Pair<MapPoint, MapPoint> {
            // Only entries 0 and 1 are read: extra entries are ignored, and fewer than two makes
            // getJSONArray throw.
            val controlPoints = json.getJSONArray(key)
            val controlPoint1 = MapPoint.parse(controlPoints.getJSONArray(0))
            val controlPoint2 = MapPoint.parse(controlPoints.getJSONArray(1))
            return Pair(controlPoint1, controlPoint2)
        }

        @Throws(JSONException::class)
        private fun parseFlags(json: JSONObject, key: String): Set<String>? {
            // A missing key yields null flags rather than an empty set, so callers can tell an
            // absent list from an empty one.
            val flagsJSONArray = json.optJSONArray(key)
            if (flagsJSONArray == null) {
                return null
            }

            val flags = mutableListOf<String>()
            for (index in 0 until flagsJSONArray.length()) {
                val newFlag = flagsJSONArray.getString(index)
                flags.add(newFlag)
            }
            // Duplicate flag strings collapse into a single entry here.
            return flags.toSet()
        }

        @Throws(Edge.EdgeException::class, JSONException::class)
        private fun parseNonNegativeDouble(json: JSONObject, key: String): Double {
            val value = json.getDouble(key)
            // Zero passes and only strictly negative values fail; for example, a distance of -0.5
            // throws with the whole JSON object in the message.
            if (value < 0) {
                throw Edge.EdgeException("Key $key is less than 0: $json")
            }
            return value
        }

        @Throws(Edge.EdgeException::class, JSONException::class)
        private fun parseNonNegativeInt(json: JSONObject, key: String): Int {
            val value = json.getInt(key)
            if (value < 0) {
                throw Edge.EdgeException("Key $key is less than 0: $json")
            }
            return value
        }
    }

    class EdgeException(msg: String): Exception(msg)
}
