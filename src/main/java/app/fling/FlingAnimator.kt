package app.fling

import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * A fling that starts at start with velocity (units a second) and slows by the factor decay each
 * millisecond. It ends once less than safety of its way is left, and stays within limits.
 */
open class FlingAnimator(
    private val start: Float,
    private val velocity: Float,
    private val decay: Float,
    private val safety: Float,
    private val limits: Limits? = null
) {
    class Limits(val minimum: Float, val maximum: Float)

    /** Seconds until the fling ends; not positive when it is too slow to start. */
    fun duration(): Float = ln(safety * -ln(decay) * 1000f / abs(velocity)) / ln(decay) / 1000f

    /** The position the given number of seconds after the start. */
    fun positionAt(seconds: Float): Float {
        val milliseconds = min(seconds, max(duration(), 0f)) * 1000f
        val position = start + velocity / 1000f * (decay.pow(milliseconds) - 1f) / ln(decay)
        return limits?.let { min(max(position, it.minimum), it.maximum) } ?: position
    }
}

/** A fling of an angle in radians; it has no limits. */
class AngularFlingAnimator(start: Float, velocity: Float, decay: Float, safety: Float) :
    FlingAnimator(start, velocity, decay, safety)
