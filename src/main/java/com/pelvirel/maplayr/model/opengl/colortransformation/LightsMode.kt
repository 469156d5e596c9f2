/*
 * Maps a colour-transformation phase to a light intensity wrapped in an ExpiringValue. Fixed
 * returns a constant intensity and ignores the phase. ColorTransformationPhaseRange wraps the
 * supplied phase function in an ExpiringValue.TimedCache built with its interval and time unit,
 * and yields 1 or 0 depending on whether the phase falls in its range. Each subclass writes its
 * fields in a fixed order that its private Parcel constructor reads back.
 */
package com.pelvirel.maplayr.model.opengl.colortransformation

import android.os.Parcel
import android.os.Parcelable
import android.util.Range
import app.gesture2.ExpiringValue
import java.util.concurrent.TimeUnit

sealed class LightsMode : Parcelable {
    data class Fixed(private val intensity: Float) : LightsMode() {
        private constructor(parcel: Parcel) : this(parcel.readFloat())

        override fun transformPhase(getColorTransformationPhase: () -> Float?): ExpiringValue<Float?> {
            return ExpiringValue.ConstantValue(intensity)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeFloat(intensity)
        }

        companion object CREATOR : Parcelable.Creator<Fixed> {
            override fun createFromParcel(parcel: Parcel) = Fixed(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Fixed>(size)
        }
    }

    /**
     * With the defaults, the cache is built with an interval of 30 seconds.
     */
    data class ColorTransformationPhaseRange(
        private val phaseRange: Range<Float>,
        private val interval: Long = 30L,
        private val timeUnit: TimeUnit = TimeUnit.SECONDS,
    ) : LightsMode() {

        /**
         * Arguments are evaluated left to right, so the reads follow the write order: lower,
         * upper, interval, then the TimeUnit ordinal. android.util.Range throws if lower exceeds
         * upper.
         */
        private constructor(parcel: Parcel) : this(
            Range(parcel.readFloat(), parcel.readFloat()),
            parcel.readLong(),
            timeUnit = TimeUnit.values()[parcel.readInt()],
        )

        override fun transformPhase(getColorTransformationPhase: () -> Float?): ExpiringValue.TimedCache<Float?> {
            // 1 while the phase lies inside the range, 0 outside it, null while the phase is unknown
            return ExpiringValue.TimedCache(interval, timeUnit) {
                getColorTransformationPhase()?.let {
                    // Range containment includes both ends, so for a range from 6 to 18, a phase
                    // of 18 gives 1 and 18.5 gives 0.
                    if (it in phaseRange) 1.0f else 0.0f
                }
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeFloat(phaseRange.lower)
            dest.writeFloat(phaseRange.upper)
            dest.writeLong(interval)
            // Only the ordinal is stored, so reading it back depends on TimeUnit.values() keeping
            // the same order.
            dest.writeInt(timeUnit.ordinal)
        }

        companion object CREATOR : Parcelable.Creator<ColorTransformationPhaseRange> {
            override fun createFromParcel(parcel: Parcel) = ColorTransformationPhaseRange(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ColorTransformationPhaseRange>(size)
        }
    }

    /**
     * The phase function may return null, and the returned ExpiringValue may carry that null.
     */
    abstract fun transformPhase(getColorTransformationPhase: () -> Float?): ExpiringValue<Float?>
}
