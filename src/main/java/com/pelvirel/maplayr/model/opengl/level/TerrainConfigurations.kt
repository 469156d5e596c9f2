/*
 * Groups the per-layer TerrainConfiguration entries with one shared master elevation and makes the
 * group parcelable. The float goes first, then the list, and the constructor reads them in that
 * order.
 */
package com.pelvirel.maplayr.model.opengl.level

import android.os.Parcel
import android.os.Parcelable

data class TerrainConfigurations(
    val masterElevation: Float,
    val terrainConfigurations: List<TerrainConfiguration>
): Parcelable{
    companion object CREATOR : Parcelable.Creator<TerrainConfigurations> {
        override fun createFromParcel(parcel: Parcel): TerrainConfigurations {
            return TerrainConfigurations(parcel)
        }
        override fun newArray(size: Int): Array<TerrainConfigurations?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * createTypedArrayList returns null only when a null list was written, which `!!` rejects.
     * toList turns the mutable ArrayList into a read-only List.
     */
    private constructor(parcel: Parcel) : this(
        masterElevation = parcel.readFloat(),
        terrainConfigurations = parcel.createTypedArrayList(TerrainConfiguration.CREATOR)!!.toList()
    )
    override fun describeContents(): Int {
        return 0
    }
    /**
     * writeTypedList writes the element count, then calls writeToParcel on each
     * TerrainConfiguration.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(masterElevation)
        parcel.writeTypedList(terrainConfigurations)
    }

}
