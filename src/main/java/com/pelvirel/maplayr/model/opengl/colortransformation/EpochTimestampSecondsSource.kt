/*
 * Supplies a Unix timestamp in seconds as a function that callers invoke, either a value fixed at
 * construction or the device clock read on every call. Both variants can be written to and
 * restored from a Parcel: Fixed stores its one double, and Current stores nothing because its
 * creator returns the singleton.
 */
package com.pelvirel.maplayr.model.opengl.colortransformation

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit

sealed interface EpochTimestampSecondsSource : () -> Double, Parcelable {
    data class Fixed(private val epochTimestampSeconds: Double) : EpochTimestampSecondsSource {
        /**
         * Reads back the single double that writeToParcel wrote.
         */
        private constructor(parcel: Parcel) : this(parcel.readDouble())

        override fun invoke(): Double = epochTimestampSeconds

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeDouble(epochTimestampSeconds)
        }

        companion object CREATOR : Parcelable.Creator<Fixed> {
            override fun createFromParcel(parcel: Parcel): Fixed = Fixed(parcel)

            override fun newArray(size: Int): Array<Fixed?> = arrayOfNulls(size)
        }
    }

    object Current : EpochTimestampSecondsSource {
        /**
         * Truncates to whole seconds before converting, so 1500 ms since the epoch gives 1.0, not
         * 1.5.
         */
        override fun invoke(): Double = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toDouble()

        override fun describeContents(): Int = 0

        /**
         * Nothing needs storing, because CREATOR returns the same object.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = Unit

        @JvmField
        val CREATOR: Parcelable.Creator<Current> = object : Parcelable.Creator<Current> {
            override fun createFromParcel(parcel: Parcel): Current = Current

            override fun newArray(size: Int): Array<Current?> = arrayOfNulls(size)
        }
    }
}
