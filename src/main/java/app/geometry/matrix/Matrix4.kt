/*
 * Holds a 4x4 float matrix as sixteen values in the column-major layout that android.opengl.Matrix
 * expects, and builds projection, rotation, scale and translation matrices. Instance methods pass
 * the array straight to android.opengl.Matrix for inversion, products and vector transforms, and
 * return new objects. The perspective factory turns a field of view, a view size and safe-area
 * insets into frustum bounds, then passes them to frustum.
 */
package app.geometry.matrix

import android.graphics.Rect
import android.opengl.Matrix

import com.pelvirel.maplayr.model.geometry.matrix.Matrix4ArraySizeException
import com.pelvirel.maplayr.model.geometry.vector.Vector2

import vector.Vector3
import vector.Vector4

import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * Defaults to sixteen zeros. Any other length fails in init with Matrix4ArraySizeException.
 */
data class Matrix4(val matrixData: FloatArray = FloatArray(16)) {
    init {
        if (matrixData.size != 16) {
            throw Matrix4ArraySizeException(matrixData.size)
        }
    }

    companion object {
        /**
         * Values are taken in array order, four per column. A count other than sixteen fails in
         * the constructor.
         */
        fun of(vararg elements: Float): Matrix4 {
            return Matrix4(floatArrayOf(*elements))
        }

        // Perspective projection for the given clipping planes, as in glFrustum.
        fun frustum(
            left: Float,
            right: Float,
            bottom: Float,
            top: Float,
            nearZ: Float,
            farZ: Float
        ): Matrix4 {
            // Example: left -1, right 1, bottom -1, top 1, near 1, far 3 give a width, height and
            // depth of 2. Elements 0 and 5 become 1, element 10 becomes -2, element 11 becomes -1
            // and element 14 becomes -3.
            val width = right - left
            val height = top - bottom
            val depth = farZ - nearZ
            val two = 2f
            val doubleNear = two * nearZ
            return of(
                doubleNear / width, 0f, 0f, 0f,
                0f, doubleNear / height, 0f, 0f,
                (right + left) / width, (top + bottom) / height, -(farZ + nearZ) / depth, -1f,
                0f, 0f, -(farZ * two * nearZ) / depth, 0f
            )
        }

        // Perspective projection whose frustum is widened so that the field of view covers the safe area only.
        fun perspective(
            fovY: Float,
            size: Vector2,
            safeAreaInsets: Rect,
            near: Float,
            far: Float
        ): Matrix4 {
            // The safe zone is the view size minus the insets on each side, in the same units as
            // the insets.
            val safeZoneSize = Vector2(
                size.x - (safeAreaInsets.left + safeAreaInsets.right).toFloat(),
                size.y - (safeAreaInsets.top + safeAreaInsets.bottom).toFloat()
            )

            val center = safeZoneSize.divide(2f)
            val safeAreaAspect = safeZoneSize.x / safeZoneSize.y

            // This is half of fovY, taken in radians. The horizontal angle is derived from it and
            // the safe area's aspect ratio.
            val viewportFovY = fovY / 2f
            val viewportFovX = 2 * atan(tan(viewportFovY) * safeAreaAspect)


            val viewportTanX = tan(viewportFovX / 2f)
            val viewportTanY = tan(viewportFovY)


            // Each bound is near * tan for the safe half-extent, plus the inset scaled by tan over
            // the half size, so the frustum reaches past the safe area into the insets. With a top
            // inset of 200 and a safe height of 1800 (center.y 900), top is near * tanY * 1.22,
            // while bottom, with no inset, stays at near * tanY below.
            val top = near * (viewportTanY + (safeAreaInsets.top * viewportTanY / center.y))


            val bottom = -near * (viewportTanY + (safeAreaInsets.bottom * viewportTanY / center.y))


            val left = -near * (viewportTanX + (safeAreaInsets.left * viewportTanX / center.x))

            val right = near * (viewportTanX + (safeAreaInsets.right * viewportTanX / center.x))

            return frustum(
                left = left,
                right = right,
                bottom = bottom,
                top = top,
                nearZ = near,
                farZ = far
            )
        }

        // Rotation by the given angle in radians about the given axis.
        fun rotate(about: Vector3, angle: Float): Matrix4 {
            val c = cos(angle)
            val s = sin(angle)
            val t = 1 - c
            // The axis is used as given, so the result is a pure rotation only for a unit-length
            // axis.
            val (x, y, z) = about
            return of(
                t * x * x + c, t * x * y + z * s, t * x * z - y * s, 0f,
                t * x * y - z * s, t * y * y + c, t * y * z + x * s, 0f,
                t * x * z + y * s, t * y * z - x * s, t * z * z + c, 0f,
                0f, 0f, 0f, 1f
            )
        }

        fun uniformScale(factor: Float): Matrix4 {
            return of(
                factor, 0f, 0f, 0f,
                0f, factor, 0f, 0f,
                0f, 0f, factor, 0f,
                0f, 0f, 0f, 1f
            )
        }


        fun scale(vector: Vector3): Matrix4 {
            return of(
                vector.x, 0f, 0f, 0f,
                0f, vector.y, 0f, 0f,
                0f, 0f, vector.z, 0f,
                0f, 0f, 0f, 1f
            )
        }


        /**
         * The offset sits in elements 12 to 14, which form the last column.
         */
        fun translate(vector: Vector3): Matrix4 {
            return of(
                1f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f,
                0f, 0f, 1f, 0f,
                vector.x, vector.y, vector.z, 1f
            )
        }


        private val IDENTITY = of(
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f
        )

        private val ZERO = of(
            0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f
        )
    }

    fun invert(): Matrix4 {
        val destinationMatrix = FloatArray(16)
        // The inverse is written into a fresh array, so this matrix is left unchanged.
        Matrix.invertM(destinationMatrix, 0, matrixData, 0)
        return Matrix4(destinationMatrix)
    }

    fun multiply(matrix: Matrix4): Matrix4 {
        val destinationMatrix = FloatArray(16)
        // Computes this * matrix, so when the result transforms a vector, matrix is applied first.
        Matrix.multiplyMM(destinationMatrix, 0, matrixData, 0, matrix.matrixData, 0)
        return Matrix4(destinationMatrix)
    }

    fun transform(vector: Vector4): Vector4 {
        val destinationVector = FloatArray(4)
        // Computes this * vector, using the first four floats of vector.values.
        Matrix.multiplyMV(destinationVector, 0, matrixData, 0, vector.values, 0)
        return Vector4(destinationVector)
    }

    /**
     * Compares array contents, as Matrix3 does, so matrices with equal values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Matrix4
        return matrixData.contentEquals(other.matrixData)
    }

    override fun hashCode(): Int {
        return matrixData.contentHashCode()
    }
}
