package app.marker

/** @param bearingAccuracyDegrees The accuracy of the [bearing], in degrees. */
data class Bearing(val bearing: Float, val bearingAccuracyDegrees: Float)
