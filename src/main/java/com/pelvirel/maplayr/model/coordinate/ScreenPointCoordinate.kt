package com.pelvirel.maplayr.model.coordinate

import app.geometry.Plane
import app.geometry.matrix.Matrix4
import com.pelvirel.maplayr.model.geometry.vector.Vector2
import raycast.Ray
import vector.Vector3

/**
 * A point on the map view in pixels.
 */
data class ScreenPointCoordinate(val x: Float, val y: Float) {

    operator fun minus(other: ScreenPointCoordinate) = Vector2(x - other.x, y - other.y)

    /**
     * The point on the ground plane (z = 0) seen at this pixel of a width × height view, given
     * the inverse of the view-projection matrix.
     */
    fun unproject(inverseViewProjection: Matrix4, width: Float, height: Float): Vector2 {
        val ndcX = x / width * 2f - 1f
        val ndcY = 1f - y / height * 2f
        val near = Vector3(ndcX, ndcY, -1f).transform(inverseViewProjection)
        val far = Vector3(ndcX, ndcY, 1f).transform(inverseViewProjection)
        return Ray(near, (far - near).normalized()).intersectPlane(Plane(Vector3(0f, 0f, 1f), 0f)).toVector2()
    }
}
