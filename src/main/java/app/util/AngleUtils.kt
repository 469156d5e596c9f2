package app.util

/**
 * Signed shortest turn in degrees. Kotlin % keeps the dividend's sign, hence the correction: 350
 * to 10 gives −340, then 20.
 */
internal fun Float.delta(other: Float): Float {
    val rawResult = (other - this + 180.0f) % 360.0f - 180.0f
    return when {
        rawResult < -180.0f -> rawResult + 360.0f
        else -> rawResult
    }
}
