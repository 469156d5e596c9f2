package effects

/**
 * The day/night values of one frame: the colour transformation phase (0 day .. 1 night) and the
 * lighting intensity; null when the map has no such mode.
 */
data class Effects(val colorTransformationPhase: Float?, val lightingIntensity: Float?)
