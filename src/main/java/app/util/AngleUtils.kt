package app.util

object AngleUtils {
    /**
     * Signed shortest turn in degrees from one angle to another, in -180..180.
     */
    @JvmStatic
    fun angleDelta(from: Float, other: Float): Float {
        val rawResult = (other - from + 180.0f) % 360.0f - 180.0f
        return when {
            rawResult < -180.0f -> rawResult + 360.0f
            else -> rawResult
        }
    }
}
