package raycast

import app.geometry.Plane
import vector.Vector3

class Ray(private val origin: Vector3, private val direction: Vector3) {

    /** The point where the ray's line meets the plane; not finite when they are parallel. */
    fun intersectPlane(plane: Plane): Vector3 {
        val t = -plane.signedDistance(origin) / plane.normal.multiply(direction).sum()
        return origin + Vector3(direction.x * t, direction.y * t, direction.z * t)
    }
}
