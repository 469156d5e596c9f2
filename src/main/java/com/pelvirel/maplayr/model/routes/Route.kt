package com.pelvirel.maplayr.model.routes

import app.path.Path2
import com.pelvirel.maplayr.model.coordinate.MapPoint

/**
 * Storage class for shortest path result.
 * @param path resulting path.
 * @param distance total distance the route travels.
 */
class Route(
    val path: Path2,
    val distance: Double
) {
    /**
     * Every segment's points in order, flattened across all subpaths and segments.
     */
    val points: List<MapPoint>            = path.subpaths.flatMap { it.segments.flatMap { segment -> segment.points } }
    /**
     * Taken from the last segment of the last subpath; throws if there are no subpaths or that
     * subpath has no segments.
     */
    val endPoint: MapPoint                = path.subpaths.last().segments.last().destination

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Route) return false
        if (path != other.path) return false
        if (distance != other.distance) return false
        return true
    }

    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + distance.hashCode()
        return result
    }

    override fun toString(): String {
        return "Route(path=$path, distance=$distance)"
    }
}
