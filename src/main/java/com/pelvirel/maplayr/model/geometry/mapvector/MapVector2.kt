/*
 * Holds a mutable pair of double map coordinates and lets it travel through an Android Parcel. The
 * two values are written and read back in the same order, x then y.
 */
package com.pelvirel.maplayr.model.geometry.mapvector

import android.os.Parcel
import android.os.Parcelable

/**
 * Two-dimensional vector in map units.
 */
data class MapVector2(var x: Double, var y: Double) : Parcelable {

    /**
     * Reads x before y, the order writeToParcel writes them; swapping either side would silently
     * exchange the coordinates.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readDouble())

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeDouble(x)
        writeDouble(y)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MapVector2> {
        override fun createFromParcel(parcel: Parcel) = MapVector2(parcel)
        override fun newArray(size: Int) = arrayOfNulls<MapVector2>(size)
    }
}
