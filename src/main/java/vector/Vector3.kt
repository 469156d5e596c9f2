package vector

import app.geometry.matrix.Matrix4
import com.pelvirel.maplayr.model.geometry.vector.Vector2
import kotlin.math.sqrt

data class Vector3(val x: Float, val y: Float, val z: Float) {

    constructor(xy: Vector2, z: Float) : this(xy.x, xy.y, z)

    operator fun plus(v: Vector3) = Vector3(x + v.x, y + v.y, z + v.z)

    operator fun minus(v: Vector3) = Vector3(x - v.x, y - v.y, z - v.z)

    fun negate() = Vector3(-x, -y, -z)

    /** Component-wise multiplication. */
    fun multiply(v: Vector3) = Vector3(x * v.x, y * v.y, z * v.z)

    fun sum() = x + y + z

    fun length() = sqrt(x * x + y * y + z * z)

    fun normalized() = length().let { Vector3(x / it, y / it, z / it) }

    fun toVector2() = Vector2(x, y)

    /** Transforms the point (w = 1) and divides by the resulting w. */
    fun transform(matrix: Matrix4): Vector3 {
        val v = matrix.transform(Vector4(this, 1f)).values
        return Vector3(v[0] / v[3], v[1] / v[3], v[2] / v[3])
    }
}
