/*
 * Wraps a TerrainConfigurations snapshot as one parcelable terrain state. It writes it as a nested
 * parcelable and reads it back with that class's loader.
 */
package com.pelvirel.maplayr.model.opengl.level

import android.os.Parcel
import android.os.Parcelable

data class TerrainState(val terrainConfigurations: TerrainConfigurations): Parcelable{
    companion object CREATOR : Parcelable.Creator<TerrainState> {
        override fun createFromParcel(parcel: Parcel): TerrainState {
            return TerrainState(parcel)
        }
        override fun newArray(size: Int): Array<TerrainState?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * The nested value is read with TerrainConfigurations' class loader so its CREATOR can be
     * found. A null value throws, so a restored state always holds a configuration set.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable(TerrainConfigurations::class.java.classLoader)
            ?: throw NullPointerException("null cannot be cast to non-null type com.pelvirel.maplayr.model.opengl.level.TerrainConfigurations")
    )
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(terrainConfigurations, flags)
    }
}
