/*
 * Supplies a Calendar as a parcelable function: System builds a fresh Calendar for the current
 * moment in a stored time zone on each call, while Fixed returns one given Calendar; each writes
 * itself to a Parcel and is rebuilt through its CREATOR.
 */
package com.pelvirel.maplayr.model.opengl.colortransformation

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar
import java.util.TimeZone

sealed interface CalendarSource: () -> Calendar, Parcelable {
    data class System(val timeZone: TimeZone = TimeZone.getDefault()): CalendarSource {
        private constructor(parcel: Parcel) : this(
            TimeZone.getTimeZone(parcel.readString())
        )

        override fun invoke() = Calendar.getInstance(timeZone)

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(timeZone.id)
        }

        class SystemCalendarSourceCreator : Parcelable.Creator<System> {
            override fun createFromParcel(parcel: Parcel) = System(parcel)

            override fun newArray(size: Int) = arrayOfNulls<System>(size)
        }

        companion object {
            @JvmField
            val CREATOR = SystemCalendarSourceCreator()
        }
    }
    data class Fixed(val calendar: Calendar): CalendarSource {
        private constructor(parcel: Parcel) : this(
            (parcel.readSerializable() as? Calendar)!!
        )

        /**
         * Returns the same mutable instance on every call, so a caller's changes show up in later
         * calls.
         */
        override fun invoke() = calendar

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(calendar)
        }

        class FixedCalendarSourceCreator : Parcelable.Creator<Fixed> {
            override fun createFromParcel(parcel: Parcel) = Fixed(parcel)

            override fun newArray(size: Int) = arrayOfNulls<Fixed>(size)
        }

        companion object {
            @JvmField
            val CREATOR = FixedCalendarSourceCreator()
        }
    }
}
