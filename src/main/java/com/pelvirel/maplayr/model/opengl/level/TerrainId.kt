/*
 * Identifies a terrain as either the single Default or an Auxiliary terrain named by a string, and
 * makes both forms parcelable. When a TerrainId is written with writeParcelable, the Parcel
 * records the subtype's class. On reading, that class's CREATOR rebuilds the matching form.
 */
package com.pelvirel.maplayr.model.opengl.level

import android.os.Parcel
import android.os.Parcelable

sealed interface TerrainId: Parcelable{
    object Default: TerrainId{
        override fun describeContents(): Int = 0
        /**
         * Default carries no data, so nothing is written. Its creator reads nothing and returns
         * the same singleton, which keeps identity checks against Default working after a round
         * trip.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = Unit
        @JvmField
        val CREATOR = object : Parcelable.Creator<Default> {
            override fun createFromParcel(parcel: Parcel): Default {
                return Default
            }

            override fun newArray(size: Int): Array<Default?> {
                return arrayOfNulls(size)
            }
        }
    }
    data class Auxiliary(val id: String): TerrainId {
        companion object CREATOR : Parcelable.Creator<Auxiliary> {
            override fun createFromParcel(parcel: Parcel): Auxiliary {
                return Auxiliary(parcel)
            }
            override fun newArray(size: Int): Array<Auxiliary?> {
                return arrayOfNulls(size)
            }
        }
        /**
         * A null string in the Parcel throws here, so an Auxiliary always has a non-null id.
         */
        private constructor(parcel: Parcel) : this(parcel.readString()!!) {
        }
        override fun describeContents(): Int {
            return 0
        }
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
        }
    }
}
