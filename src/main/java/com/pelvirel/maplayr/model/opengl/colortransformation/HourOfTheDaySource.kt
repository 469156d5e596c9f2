/*
 * Supplies the hour of the day as a fractional float, either a fixed value or one computed from a
 * calendar on each call. System asks its CalendarSource for a Calendar and combines hour, minute
 * and second into one number. Both variants can be parcelled, and System nests its calendar source
 * in the parcel as a Parcelable.
 */
package com.pelvirel.maplayr.model.opengl.colortransformation

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

sealed interface HourOfTheDaySource : () -> Float, Parcelable {
    data class Fixed(private val hourOfTheDay: Float) : HourOfTheDaySource {
        private constructor(parcel: Parcel) : this(parcel.readFloat())

        override fun invoke(): Float = hourOfTheDay

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeFloat(hourOfTheDay)
        }

        companion object CREATOR : Parcelable.Creator<Fixed> {
            override fun createFromParcel(parcel: Parcel): Fixed = Fixed(parcel)

            override fun newArray(size: Int): Array<Fixed?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class System(
        private val calendarSource: CalendarSource = CalendarSource.System(),
    ) : HourOfTheDaySource {
        /**
         * Restores the calendar source that writeToParcel wrote, loading its class through
         * CalendarSource's class loader.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readParcelable<Parcelable>(CalendarSource::class.java.classLoader) as CalendarSource,
        )

        /**
         * The calendar is fetched once per call, so all three fields come from the same instance.
         * For example, 14:30:36 gives 14 + 30/60 + 36/3600 ≈ 14.51. HOUR_OF_DAY runs from 0 to 23,
         * so results stay below 24.
         */
        override fun invoke(): Float = calendarSource().let {
            it.get(Calendar.HOUR_OF_DAY)
                .toFloat() +
                it.get(Calendar.MINUTE) / 60.0f +
                it.get(Calendar.SECOND) / 3600.0f
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(calendarSource, flags)
        }

        companion object CREATOR : Parcelable.Creator<System> {
            override fun createFromParcel(parcel: Parcel): System = System(parcel)

            override fun newArray(size: Int): Array<System?> {
                return arrayOfNulls(size)
            }
        }
    }
}
