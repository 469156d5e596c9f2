package vector

class Vector4(val values: FloatArray) {

    constructor(xyz: Vector3, w: Float) : this(floatArrayOf(xyz.x, xyz.y, xyz.z, w))

    /** The w component: the perspective scale after a projection. */
    fun scale() = values[3]
}
