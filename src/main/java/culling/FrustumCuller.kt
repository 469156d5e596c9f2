package culling

import app.geometry.matrix.Matrix4
import vector.Vector3

/**
 * The six clip planes of a view-projection matrix, for testing whether a box can be seen.
 */
class FrustumCuller(matrix: Matrix4) {
    // Each plane is (a, b, c, d) with a·x + b·y + c·z + d >= 0 inside.
    private val planes: List<FloatArray> = matrix.matrixData.let { m ->
        fun row(i: Int) = FloatArray(4) { m[it * 4 + i] }
        val w = row(3)
        (0..2).flatMap { i ->
            val r = row(i)
            listOf(FloatArray(4) { w[it] + r[it] }, FloatArray(4) { w[it] - r[it] })
        }
    }

    /** False only when the box from min to max lies wholly outside one of the planes. */
    fun intersects(min: Vector3, max: Vector3): Boolean = planes.all { p ->
        // The box corner farthest along the plane normal.
        val x = if (p[0] >= 0) max.x else min.x
        val y = if (p[1] >= 0) max.y else min.y
        val z = if (p[2] >= 0) max.z else min.z
        p[0] * x + p[1] * y + p[2] * z + p[3] >= 0
    }
}
