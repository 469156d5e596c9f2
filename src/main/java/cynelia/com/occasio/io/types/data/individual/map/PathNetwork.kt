/*
 * Loads a routing graph for a media item and turns it into a RoutePlanner, caching the result per
 * media id. getGraph is the entry point. On a cache miss it calls routePlanner, which parses
 * graph.json from the media item into vertices and edges through the companion's JSON helpers.
 * When that file is absent, it takes the routes of the map with the same id instead. The
 * companion's LruCache is shared by all instances and stores the planner together with the
 * dependency set gathered while building it; clearCachedItem empties it per id. Instances parcel
 * and compare by media id alone.
 */
package cynelia.com.occasio.io.types.data.individual.map

import android.os.Parcel
import android.text.TextUtils
import android.util.LruCache

import projection.GeographicProjection

import app.routing.Edge
import app.routing.Graph
import app.routing.GraphVertex
import app.routing.RoutePlanner

import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.io.types.data.media.MediaDataType
import cynelia.com.occasio.javascript.JavaScriptValue
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.update_notifications.UpdatablesSet

import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate

import org.json.JSONObject

class PathNetwork(mediaReference: String) : MediaDataType<PathNetwork>(mediaReference) {

    companion object GraphJsonParser {

        /**
         * Rebuilds a PathNetwork only from a string primitive or a parcel; script values and other
         * primitive kinds yield null.
         */
        @JvmField
        val CREATOR: Creator.Data<PathNetwork> = object : Creator.Data<PathNetwork>() {
            override fun with(javaScriptValue: JavaScriptValue): PathNetwork? = null

            override fun withPrimitive(primitiveWrapper: PrimitiveWrapper<*>?): PathNetwork? = when (primitiveWrapper) {
                is PrimitiveWrapper.String -> PathNetwork(primitiveWrapper.value as String)
                else -> null
            }

            // Reads back the single string written by writeToParcel, so the two must stay in step.
            override fun createFromParcel(source: Parcel?): PathNetwork? =
                    source?.readString()?.let { PathNetwork(it) }

            override fun newArray(size: Int): Array<PathNetwork?> = arrayOfNulls(size)
        }

        /**
         * Projects a vertex's latitude and longitude through the default projection into map
         * space. getDouble throws JSONException when either key is missing or not numeric, and
         * routePlanner catches it.
         */
        private fun createVertex(vertexObj: JSONObject): GraphVertex {
            val latitude = vertexObj.getDouble("latitude")
            val longitude = vertexObj.getDouble("longitude")
            val coordinate = GeographicCoordinate(latitude, longitude)
            val projectedPoint = GeographicProjection.DefaultProjection.toMapPoint(coordinate)
            return GraphVertex(projectedPoint)
        }

        /**
         * Returns null when the key is absent or not an array, which lets callers tell no flags
         * apart from an empty list. Duplicate entries collapse in the set.
         */
        private fun JSONObject.readStringSet(key: String): Set<String>? {
            val jsonArray = optJSONArray(key) ?: return null
            return (0 until jsonArray.length()).map { jsonArray.getString(it) }.toSet()
        }

        /**
         * Both control points go through the same projection as the vertices, so the curve and its
         * endpoints share one coordinate space. Example: flags ["one_way"] gives false as the last
         * argument. A missing flags key gives null, and null != true yields true.
         */
        private fun createEdge(edgeObj: JSONObject): Edge {
            val coordinateConverter = GeographicProjection.DefaultProjection

            val controlPoint1Obj = edgeObj.getJSONObject("control_point_1")
            val controlPoint1 = coordinateConverter.toMapPoint(GeographicCoordinate(
                    controlPoint1Obj.getDouble("latitude"),
                    controlPoint1Obj.getDouble("longitude")
            ))

            val controlPoint2Obj = edgeObj.getJSONObject("control_point_2")
            val controlPoint2 = coordinateConverter.toMapPoint(GeographicCoordinate(
                    controlPoint2Obj.getDouble("latitude"),
                    controlPoint2Obj.getDouble("longitude")
            ))

            val flags = edgeObj.readStringSet("flags")
            return Edge(
                    edgeObj.getInt("start_vertex"),
                    edgeObj.getInt("end_vertex"),
                    controlPoint1,
                    controlPoint2,
                    edgeObj.getDouble("distance"),
                    flags,
                    // true unless the edge is flagged one_way
                    flags?.contains("one_way") != true
            )
        }

        /**
         * Kept in the companion and keyed by media id, so every PathNetwork with the same id
         * shares one entry. A null planner is stored too, so a failed build is not retried until
         * clearCachedItem removes it.
         */
        private val pathCache = LruCache<String, Pair<RoutePlanner?, UpdatablesSet>>(1024 * 1024 * 4)
    }

    /**
     * Returns null when the media item is missing or graph.json fails to parse. The map fallback
     * is tried only when graph.json is absent, not after a parse failure.
     */
    private fun routePlanner(updatables: IUpdatables): RoutePlanner? {
        val mediaItem = getMediaItem(updatables) ?: return null
        val graphObj = mediaItem.readJson("graph.json")
        if (graphObj != null) {
            try {
                return RoutePlanner(
                        graphObj.parseGraph(),
                        GeographicProjection.DefaultProjection
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
        // Builds a MapType from the same id and uses its map's routes; the result is null when
        // that map cannot be loaded.
        return (MapType.CREATOR.withPrimitive(PrimitiveWrapper.String(mediaId)) as MapType).getMap(updatables)?.routes
    }

    /**
     * Every caller's updatables receives the dependency set recorded during the first build, so
     * cache hits still register for the same updates as the original load.
     */
    fun getGraph(updatables: IUpdatables): RoutePlanner? {
        val cached = pathCache.get(mediaId) ?: run {
            val updatablesSet = UpdatablesSet()
            val planner = routePlanner(updatablesSet)
            Pair(planner, updatablesSet).also { pathCache.put(mediaId, it) }
        }
        updatables.addAll(cached.second)
        return cached.first
    }

    /**
     * Vertices are added in JSON array order, so list position i holds element i of the vertices
     * array. Any malformed vertex or edge throws and aborts the whole graph.
     */
    private fun JSONObject.parseGraph(): Graph {
        val vertices = ArrayList<GraphVertex>()
        val edges = ArrayList<Edge>()

        val verticesArray = getJSONArray("vertices")
        val edgesArray = getJSONArray("edges")

        for (vertexIndex in 0 until verticesArray.length()) {
            vertices.add(GraphJsonParser.createVertex(verticesArray.getJSONObject(vertexIndex)))
        }

        for (edgeIndex in 0 until edgesArray.length()) {
            edges.add(GraphJsonParser.createEdge(edgesArray.getJSONObject(edgeIndex)))
        }

        return Graph(vertices, edges)
    }

    override fun createJavaScriptValue(): JavaScriptValue? {
        return null
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mediaId)
    }

    /**
     * TextUtils.equals treats two null ids as equal.
     */
    override fun isEqualTo(entity: PathNetwork?): Boolean =
            entity != null && TextUtils.equals(mediaId, entity.mediaId)

    override fun equals(other: Any?): Boolean {
        return other is PathNetwork && isEqualTo(other)
    }

    /**
     * Drops the cached planner as well, so the next getGraph reparses the graph.
     */
    override fun clearCachedItem() {
        super.clearCachedItem()
        pathCache.remove(mediaId)
    }
}
