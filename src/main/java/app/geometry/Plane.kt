/*
 * Represents a plane as a unit normal and an offset, built directly or from a triangle, and
 * measures the signed distance of a point.
 */
package app.geometry

import mesh.Triangle
import vector.QuaternionOps
import vector.Vector3

class Plane {

    val normal: Vector3
    val distance: Float

    constructor(normal: Vector3, distance: Float) {
        this.normal = normal
        this.distance = distance
    }

    constructor(triangle: Triangle) {
        normal = QuaternionOps.cross(
            triangle.vertexB() - triangle.vertexA(),
            triangle.vertexC() - triangle.vertexA()
        )
            .normalized()
        // Chosen so that signedDistance(vertexA) is zero; swapping vertexB and vertexC flips the
        // normal and every sign.
        distance = -normal.multiply(triangle.vertexA()).sum()
    }

    fun signedDistance(point: Vector3): Float =
        distance + normal.multiply(point).sum()

    override fun toString(): String {
        return "Plane. Normal: $normal, Distance: $distance"
    }
}
