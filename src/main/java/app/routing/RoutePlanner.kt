/*
 * Plans a route over a path graph: the start and each destination are projected and snapped to
 * their nearest vertex on their own terrain, and a path toward a destination vertex is read from a
 * shortest path tree grown from the start vertex. Walked edges become Bezier segments, grouped
 * into subpaths that split where the terrain changes, and the exact start and end points are then
 * joined on. Only the latest tree is cached.
 */
package app.routing

import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import com.pelvirel.maplayr.model.routes.Route
import projection.GeographicProjection
import app.path.Path2
import app.path.Path2.Subpath.Segment
import app.path.Path2.Subpath.Segment.BezierCurve
import app.path.Path2.Subpath.Segment.Line
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class RoutePlanner(
    private val pathGraph: Graph,
    private val projection: GeographicProjection
) {
    data class RouteOptions(
        val avoidFlags: Set<String> = emptySet()
    )

    /**
     * Data class equality lets a request reuse the cached tree only when the start vertex and the
     * options are both equal.
     */
    private data class ShortestPathTreeKey(val startingVertex: Int, val routeOptions: RouteOptions)

    private class TreeCacheEntry(val key: ShortestPathTreeKey, val tree: ShortestPathTree)

    /**
     * Holds one tree; a request with another key replaces it.
     */
    private var treeCache: TreeCacheEntry? = null

    /**
     * startingPosition is var because extendSubpathStart moves it to the exact start point.
     */
    private data class MutableSubpath(
        var startingPosition: MapPoint,
        val segments: MutableList<Segment>,
        val terrainId: TerrainId
    )

    /**
     * Angle at vertex between the rays to a and b, 0 to PI radians; if a or b equals vertex the
     * division is by zero and the result is NaN.
     */
    private fun angleBetween(a: MapPoint, vertex: MapPoint, b: MapPoint): Double {
        val va = a - vertex
        val vb = b - vertex
        val dot = va.dot(vb)
        val magA = va.length()
        val magB = vb.length()
        return acos(dot / (magA * magB))
    }

    /**
     * Direction from a to b in radians from the +x axis; a=(0,0), b=(0,1) gives PI/2.
     */
    private fun bearingBetween(a: MapPoint, b: MapPoint): Double {
        return atan2(b.y - a.y, b.x - a.x)
    }

    /**
     * Builds a subpath from the vertex out to destinationMapPoint. Handles are the control points
     * beside the vertex on same-terrain edges that can leave it: controlPoint1 where the edge
     * starts there, controlPoint2 where a bidirectional edge ends there. The curve leaves toward
     * the handle whose direction is closest to the destination, or is a straight line when there
     * is no handle.
     */
    private fun buildNearestStart(
        destinationMapPoint: MapPoint,
        terrainId: TerrainId,
        vertexIndex: Int
    ): MutableSubpath {
        val connectionHandles = pathGraph.adjacency[vertexIndex]
            .mapNotNull { edgeIndex ->
                val edge = pathGraph.edges[edgeIndex]
                if (edge.terrainId != terrainId) {
                    null
                } else {
                    if (edge.startVertex == vertexIndex)
                        edge.controlPoint1
                    else if (edge.isBidirectional)
                        edge.controlPoint2
                    else
                        null
                }
            }

        val routeJoinPoint = pathGraph.vertices[vertexIndex].position
        val closestConnectionHandle = connectionHandles.minByOrNull { handle ->
            angleBetween(destinationMapPoint, routeJoinPoint, handle)
        }
        return MutableSubpath(
            routeJoinPoint,
            mutableListOf(
                closestConnectionHandle?.let { BezierCurve(it, destinationMapPoint, destinationMapPoint) }
                    ?: Line(destinationMapPoint)
            ),
            terrainId
        )
    }

    /**
     * Mirror of buildNearestStart, from destinationMapPoint into the vertex: handles come from
     * edges that can arrive there, and the chosen one becomes the second control point.
     */
    private fun buildNearestEnd(
        destinationMapPoint: MapPoint,
        terrainId: TerrainId,
        vertexIndex: Int
    ): MutableSubpath {
        val connectionHandles = pathGraph.adjacency[vertexIndex]
            .mapNotNull { edgeIndex ->
                val edge = pathGraph.edges[edgeIndex]
                if (edge.terrainId != terrainId) {
                    null
                } else {
                    if (edge.endVertex == vertexIndex)
                        edge.controlPoint2
                    else if (edge.isBidirectional)
                        edge.controlPoint1
                    else
                        null
                }
            }

        val routeJoinPoint = pathGraph.vertices[vertexIndex].position
        val closestConnectionHandle = connectionHandles.minByOrNull { handle ->
            angleBetween(destinationMapPoint, routeJoinPoint, handle)
        }
        return MutableSubpath(
            destinationMapPoint,
            mutableListOf(
                closestConnectionHandle?.let { BezierCurve(destinationMapPoint, it, routeJoinPoint) }
                    ?: Line(routeJoinPoint)
            ),
            terrainId
        )
    }

    /**
     * (1,1) with distance 2 and bearing 0 gives (3,1).
     */
    private fun offsetPoint(point: MapPoint, distance: Double, bearing: Double): MapPoint {
        val dx = distance * cos(bearing)
        val dy = distance * sin(bearing)
        return MapPoint(point.x + dx, point.y + dy)
    }

    /**
     * Appends a curve from the subpath's end to destinationMapPoint. If the destination is within
     * 90 degrees of the way back toward the previous point, the last segment is dropped to avoid
     * overshooting, and the curve starts from that previous point. Example: previous (0,0), Line
     * to (10,0), destination (5,3): the angle at (10,0) is about 31 degrees, so the line is
     * dropped.
     */
    private fun extendSubpathEnd(subpath: MutableSubpath, destinationMapPoint: MapPoint) {
        val lastSegment = subpath.segments.lastOrNull()
        val lastVertexPoint: MapPoint
        val previousVertexPoint: MapPoint
        val lastSegmentBearing: Double?
        if (lastSegment != null) {
            previousVertexPoint = if (subpath.segments.size >= 2) {
                subpath.segments[subpath.segments.size - 2].destination
            } else {
                subpath.startingPosition
            }
            // The threshold is a right angle at float precision
            if (angleBetween(destinationMapPoint, lastSegment.destination, previousVertexPoint) < (PI / 2).toFloat()) {
                subpath.segments.removeLast()
                // Dropped segment: use its leaving direction, toward the line's end or toward cp1.
                lastSegmentBearing = when (lastSegment) {
                    is Line -> bearingBetween(previousVertexPoint, lastSegment.destination)
                    is BezierCurve -> bearingBetween(previousVertexPoint, lastSegment.cp1)
                }
                lastVertexPoint = previousVertexPoint
            } else {
                lastVertexPoint = lastSegment.destination
                // Kept segment: use its arrival direction, along the line or from cp2 to the end.
                lastSegmentBearing = when (lastSegment) {
                    is Line -> bearingBetween(previousVertexPoint, lastSegment.destination)
                    is BezierCurve -> bearingBetween(lastSegment.cp2, lastSegment.destination)
                }
            }
        } else {
            lastVertexPoint = subpath.startingPosition
            lastSegmentBearing = null
        }
        // The first control point lies along the bearing at the destination's distance, so the
        // curve continues the previous tangent; in the example it is (0,0) moved sqrt(34)≈5.83
        // along x, giving (5.83,0).
        subpath.segments.add(
            BezierCurve(
                if (lastSegmentBearing != null)
                    offsetPoint(
                        lastVertexPoint,
                        lastVertexPoint.distanceTo(destinationMapPoint),
                        lastSegmentBearing
                    )
                else
                    lastVertexPoint,
                destinationMapPoint,
                destinationMapPoint
            )
        )
    }

    /**
     * Prepends a curve from destinationMapPoint, the exact start, and makes it the new start. If
     * the first segment's end is within 90 degrees of the old start's direction toward the new
     * one, that segment is dropped and the curve runs to its end instead.
     */
    private fun extendSubpathStart(subpath: MutableSubpath, destinationMapPoint: MapPoint) {
        val firstSegment = subpath.segments.firstOrNull()
        val firstVertexPoint: MapPoint
        val nextVertexPoint: MapPoint
        val firstSegmentBearing: Double?
        if (firstSegment != null) {
            // The threshold is a right angle at float precision
            if (angleBetween(destinationMapPoint, subpath.startingPosition, firstSegment.destination) < (PI / 2).toFloat()) {
                subpath.segments.removeFirst()
                firstVertexPoint = subpath.startingPosition
                nextVertexPoint = firstSegment.destination
                firstSegmentBearing = when (firstSegment) {
                    is Line -> bearingBetween(firstVertexPoint, firstSegment.destination)
                    is BezierCurve -> bearingBetween(firstSegment.cp2, firstSegment.destination)
                }
            } else {
                firstVertexPoint = subpath.startingPosition
                nextVertexPoint = subpath.startingPosition
                firstSegmentBearing = when (firstSegment) {
                    is Line -> bearingBetween(firstVertexPoint, firstSegment.destination)
                    is BezierCurve -> bearingBetween(firstVertexPoint, firstSegment.cp1)
                }
            }
        } else {
            firstVertexPoint = subpath.startingPosition
            nextVertexPoint = firstVertexPoint
            firstSegmentBearing = null
        }
        // The second control point is set back from nextVertexPoint against the bearing by the
        // chord length, so the curve arrives along that bearing.
        subpath.segments.add(
            0, BezierCurve(
                destinationMapPoint,
                if (firstSegmentBearing != null)
                    offsetPoint(
                        nextVertexPoint,
                        destinationMapPoint.distanceTo(nextVertexPoint),
                        firstSegmentBearing - Math.PI
                    )
                else
                    nextVertexPoint,
                nextVertexPoint
            )
        )
        // Set last, because the angle and bearings above read the old start.
        subpath.startingPosition = destinationMapPoint
    }

    fun planRouteFromCoordinates(
        from: GeographicCoordinate,
        to: Collection<GeographicCoordinate>,
        options: RouteOptions = RouteOptions()
    ): Route? {
        return planRoute(Destination(from), to.map { Destination(it) }, options)
    }

    /**
     * Returns null when the start or any destination cannot be snapped to a vertex, when to is
     * empty, or when findPath returns null.
     */
    fun planRoute(
        from: Destination,
        to: Collection<Destination>,
        options: RouteOptions = RouteOptions()
    ): Route? {
        val fromMapPoint = projection.toMapPoint(from.coordinate)
        val toMapPoints = to.map { RouteDestination(projection.toMapPoint(it.coordinate), it.terrainId) }
        val startingVertexIndex = pathGraph.findNearestVertex(fromMapPoint, from.terrainId) ?: return null
        // This return is non-local: one unsnappable destination makes planRoute return null.
        val indexedDestinations = toMapPoints.map {
            val index = pathGraph.findNearestVertex(it.mapPoint, it.terrainId)
                ?: return null
            IndexedDestination(index, it)
        }
        // Per vertex, keeps the destination strictly nearer to it; on a tie the later one wins.
        // Destinations 3 and 5 units from one vertex leave the 3-unit one.
        val sourceDestinations = indexedDestinations.groupBy { it.index }
            .mapValues { entry ->
                // If any multiple points snap to the same node, we only care about the closest one
                entry.value.reduce { closest, candidate ->
                    if (pathGraph.vertices[closest.index].position.distanceTo(closest.destination.mapPoint) <
                        pathGraph.vertices[candidate.index].position.distanceTo(candidate.destination.mapPoint)
                    ) closest else candidate
                }
            }
        if (sourceDestinations.keys.isEmpty()) {
            return null
        }

        val treeKey = ShortestPathTreeKey(startingVertexIndex, options)
        // Reuse the cached tree only for an equal key; otherwise build and store a new one.
        val shortestPathTree = treeCache?.let {
            if (it.key == treeKey) it.tree else null
        } ?: ShortestPathTree(pathGraph, startingVertexIndex, options).also {
            treeCache = TreeCacheEntry(treeKey, it)
        }
        // All candidate vertices are searched at once; the destination snapped to the last step's
        // vertex is the one routed to.
        val endVertexResult = shortestPathTree.findPath(sourceDestinations.keys)
            ?: return null
        var lastPosition = pathGraph.vertices[startingVertexIndex].position

        var mutableSubPaths = arrayListOf<MutableSubpath>()

        // Connect the vertices with bezier segments, starting a new subpath whenever the terrain changes
        endVertexResult.steps.forEach { step ->
            val edge = pathGraph.edges[step.edgeIndex]
            // Walking an edge backward swaps its control points so the curve still leaves from the
            // previous vertex.
            val (cp1, cp2) = if (edge.endVertex == step.vertexIndex) {
                edge.controlPoint1 to edge.controlPoint2
            } else {
                edge.controlPoint2 to edge.controlPoint1
            }
            val position = pathGraph.vertices[step.vertexIndex].position
            val segment = BezierCurve(cp1, cp2, position)
            val lastSubpath = mutableSubPaths.lastOrNull()
            // A terrain change, or the first step, opens a new subpath at the previous vertex.
            if (lastSubpath != null && lastSubpath.terrainId == edge.terrainId) {
                mutableSubPaths[mutableSubPaths.lastIndex].segments += segment
            } else {
                mutableSubPaths += MutableSubpath(lastPosition, mutableListOf(segment), edge.terrainId)
            }
            lastPosition = position
        }
        if (mutableSubPaths.isEmpty()) {
            // No steps - the start and the destination share a vertex, so join them directly or through that vertex
            val startDestination = sourceDestinations[startingVertexIndex]?.destination
                ?: return null
            // The shared vertex is used only when the terrains differ, as the point where the two
            // subpaths meet.
            if (from.terrainId == startDestination.terrainId) {
                mutableSubPaths = arrayListOf(
                    MutableSubpath(
                        fromMapPoint,
                        mutableListOf(Line(startDestination.mapPoint)),
                        from.terrainId
                    )
                )
            } else {
                mutableSubPaths = arrayListOf(
                    buildNearestEnd(fromMapPoint, from.terrainId, startingVertexIndex),
                    buildNearestStart(startDestination.mapPoint, startDestination.terrainId, startingVertexIndex)
                )
            }
        } else {
            // Join the start and end points to the route, in a separate subpath when the terrain differs
            if (mutableSubPaths[0].terrainId != from.terrainId) {
                // A separate first subpath brings the start point into the start vertex on its own
                // terrain.
                mutableSubPaths.add(
                    0,
                    buildNearestEnd(fromMapPoint, from.terrainId, startingVertexIndex)
                )
            } else {
                extendSubpathStart(mutableSubPaths[0], fromMapPoint)
            }
            val endDestination = sourceDestinations[endVertexResult.steps.last().vertexIndex]?.destination
                ?: return null
            // A different terrain adds a final subpath out of the end vertex; otherwise the last
            // subpath is stretched to the destination.
            if (mutableSubPaths.last().terrainId != endDestination.terrainId) {
                mutableSubPaths += (
                    buildNearestStart(endDestination.mapPoint, endDestination.terrainId, endVertexResult.steps.last().vertexIndex)
                )
            } else {
                extendSubpathEnd(mutableSubPaths[mutableSubPaths.lastIndex], endDestination.mapPoint)
            }
        }

        val subPaths = mutableSubPaths.map {
            Path2.Subpath(
                it.startingPosition,
                it.segments.toList(),
                it.terrainId
            )
        }

        // Only walked graph edges are summed; the joins to the exact start and end points are not
        // counted, so a route with no steps has distance zero.
        val totalDistance = endVertexResult.steps.sumOf { pathGraph.edges[it.edgeIndex].distance }

        return Route(Path2(subPaths), totalDistance)
    }
}
