package app.util

import com.pelvirel.maplayr.model.color.Color4

/**
 * Scales all four channels, alpha included: 0.5 × (1, 1, 1, 1) gives (0.5, 0.5, 0.5, 0.5).
 */
operator fun Float.times(color: Color4) = Color4(color.red * this, color.green * this, color.blue * this, this * color.alpha)
