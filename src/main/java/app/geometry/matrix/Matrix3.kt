/*
 * Holds a 3x3 float matrix as a flat array of nine values, and builds scale and translation
 * matrices for 2D points in homogeneous form. The factories fill the array in the same index order
 * that getElement reads, so their results can be combined with multiply. Equality compares the
 * array contents.
 */
package app.geometry.matrix

import com.pelvirel.maplayr.model.geometry.matrix.Matrix3ArraySizeException
import com.pelvirel.maplayr.model.geometry.vector.Vector2

/**
 * The default array is nine zeros, not the identity. Any other length fails in init with
 * Matrix3ArraySizeException.
 */
data class Matrix3(val matrixData: FloatArray = FloatArray(9)) {
    init {
        if (matrixData.size != 9) {
            throw Matrix3ArraySizeException(matrixData.size)
        }
    }

    companion object {
        fun scale(factor: Float): Matrix3 {
            return Matrix3(
                floatArrayOf(
                    factor, 0f, 0f,
                    0f, factor, 0f,
                    0f, 0f, 1f
                )
            )
        }

        /**
         * The offset goes to indices 6 and 7, which read back as getElement(0, 2) and
         * getElement(1, 2).
         */
        fun translate(vector: Vector2): Matrix3 {
            return Matrix3(
                floatArrayOf(
                    1f, 0f, 0f,
                    0f, 1f, 0f,
                    vector.x, vector.y, 1f
                )
            )
        }
    }

    // Elements are stored column by column.
    fun getElement(column: Int, row: Int): Float {
        // The index is column + row * 3, so getElement(1, 2) reads matrixData[7].
        return matrixData[column + (row * 3)]
    }


    /**
     * Result element (a, b) is the sum over i of getElement(a, i) * other.getElement(i, b),
     * written out for all nine slots. For example, scale(2f) multiplied by a translation by (3, 4)
     * gives index 6 = 2*3 = 6 and index 7 = 2*4 = 8, so the offset is scaled too.
     */
    fun multiply(other: Matrix3): Matrix3 {
        return Matrix3(
            floatArrayOf(
                getElement(0, 0) * other.getElement(0, 0) + getElement(0, 1) * other.getElement(1, 0) + getElement(0, 2) * other.getElement(2, 0),
                getElement(1, 0) * other.getElement(0, 0) + getElement(1, 1) * other.getElement(1, 0) + getElement(1, 2) * other.getElement(2, 0),
                getElement(2, 0) * other.getElement(0, 0) + getElement(2, 1) * other.getElement(1, 0) + getElement(2, 2) * other.getElement(2, 0),
                getElement(0, 0) * other.getElement(0, 1) + getElement(0, 1) * other.getElement(1, 1) + getElement(0, 2) * other.getElement(2, 1),
                getElement(1, 0) * other.getElement(0, 1) + getElement(1, 1) * other.getElement(1, 1) + getElement(1, 2) * other.getElement(2, 1),
                getElement(2, 0) * other.getElement(0, 1) + getElement(2, 1) * other.getElement(1, 1) + getElement(2, 2) * other.getElement(2, 1),
                getElement(0, 0) * other.getElement(0, 2) + getElement(0, 1) * other.getElement(1, 2) + getElement(0, 2) * other.getElement(2, 2),
                getElement(1, 0) * other.getElement(0, 2) + getElement(1, 1) * other.getElement(1, 2) + getElement(1, 2) * other.getElement(2, 2),
                getElement(2, 0) * other.getElement(0, 2) + getElement(2, 1) * other.getElement(1, 2) + getElement(2, 2) * other.getElement(2, 2)
            )
        )
    }


    /**
     * Data-class equality would compare the arrays by reference. Comparing contents makes two
     * matrices with equal values equal, which matches hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Matrix3
        return matrixData.contentEquals(other.matrixData)
    }

    override fun hashCode(): Int {
        return matrixData.contentHashCode()
    }
}
