/*
 * Turns a nanosecond timestamp into an eased progress value: the constructor converts a duration
 * in seconds into an end time, and valueAt scales elapsed time to 0..1 through the chosen
 * TimingFunction; isRunning tells callers when to stop.
 */
package com.pelvirel.maplayr.model.opengl.camera.movement.animation

import kotlin.math.PI
import kotlin.math.sin

class Animation(
    private val startTime: Long,
    private val duration: Float,
    private val timingFunction: TimingFunction,
    private val startValue: Float = 0.0f
) {
    /**
     * Converts seconds to nanoseconds, for example a duration of 0.5 puts the end time 500,000,000
     * ns after the start.
     */
    private val endTime = startTime + (duration * 1000000000L).toLong()
    private val durationNanos = endTime - startTime

    companion object {
        private const val HALF_PI = PI.toFloat() / 2f
    }

    /**
     * Each curve maps 0 to 0 and 1 to 1; at 0.5, Linear gives 0.5, EaseOut about 0.707, EaseIn
     * about 0.293 and EaseInOut 0.5.
     */
    enum class TimingFunction {
        Linear {
            override fun ease(rawProgression: Float) = rawProgression
        },
        EaseOut {
            override fun ease(rawProgression: Float) = sin(HALF_PI * rawProgression)
        },
        EaseIn {
            override fun ease(rawProgression: Float) = sin(HALF_PI * (rawProgression - 1)) + 1
        },
        EaseInOut {
            override fun ease(rawProgression: Float) = (sin(PI.toFloat() * (rawProgression - 0.5f)) + 1.0f) / 2.0f
        };

        abstract fun ease(rawProgression: Float): Float
    }

    /**
     * @param time The time in nanoseconds to be used for the animation calculation.
     * @return The current progression or animation step of the animation.
     */
    fun valueAt(time: Long): Float {
        return when {
            // This check comes before the division, so the division runs only when durationNanos
            // is positive; a zero duration returns 1.0.
            time >= endTime -> 1.0f
            time <= startTime -> startValue
            else -> {
                val rawProgression = (time - startTime) / durationNanos.toFloat()
                val value = timingFunction.ease(rawProgression)
                value + startValue
            }
        }
    }

    /**
     * @param time The current time in nanoseconds.
     */
    fun elapsedTime(time: Long): Float {
        when {
            time >= endTime -> return duration
            time > startTime -> return (duration * startValue + (time - startTime)) / 1_000_000_000.0f
            else -> return duration * startValue
        }
    }

    /**
     * Works with valueAt, which returns exactly 1.0 once the end time is reached.
     */
    fun isIncomplete(progress: Float) = progress < 1.0f

    fun isRunning(time: Long) = time < endTime
}
