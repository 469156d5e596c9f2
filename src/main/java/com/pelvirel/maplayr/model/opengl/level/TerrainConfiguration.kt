/*
 * Holds the display settings for one terrain layer (its id, elevation offset, z-index, two alpha
 * values and a mix colour) and lets Android Parcels carry it. writeToParcel writes the six fields
 * in declaration order, and the private constructor reads them back in that same order. CREATOR
 * hands each Parcel to that constructor. The id and colour are nested parcelables, so their
 * concrete classes are rebuilt through their own creators.
 */
package com.pelvirel.maplayr.model.opengl.level

import android.os.Parcel
import android.os.Parcelable
import com.pelvirel.maplayr.model.color.Color4

data class TerrainConfiguration(
    val id: TerrainId,
    val elevationAboveDefaultTerrain: Float,
    val zIndex: Int,
    val alpha: Float,
    val layerAlpha: Float,
    val mixColor: Color4
) : Parcelable{
    companion object CREATOR : Parcelable.Creator<TerrainConfiguration> {
        override fun createFromParcel(parcel: Parcel): TerrainConfiguration {
            return TerrainConfiguration(parcel)
        }
        override fun newArray(size: Int): Array<TerrainConfiguration?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * The reads must follow the write order in writeToParcel exactly, because a Parcel has no
     * field names. Swapping two float reads would silently mix up elevation and alpha. A null id
     * or mixColor throws instead of producing a half-built configuration.
     */
    private constructor(parcel: Parcel) : this(
        id = parcel.readParcelable(TerrainId::class.java.classLoader)
            ?: throw NullPointerException("null cannot be cast to non-null type com.pelvirel.maplayr.model.opengl.level.TerrainId"),
        elevationAboveDefaultTerrain = parcel.readFloat(),
        zIndex = parcel.readInt(),
        alpha = parcel.readFloat(),
        layerAlpha = parcel.readFloat(),
        mixColor = parcel.readParcelable(Color4::class.java.classLoader)
            ?: throw NullPointerException("null cannot be cast to non-null type com.pelvirel.maplayr.model.color.Color4")
    )
    override fun describeContents(): Int {
        return 0
    }
    /**
     * Keep this order in step with the private constructor. writeParcelable also records the
     * concrete class, which is how a TerrainId subtype survives the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(id, flags)
        parcel.writeFloat(elevationAboveDefaultTerrain)
        parcel.writeInt(zIndex)
        parcel.writeFloat(alpha)
        parcel.writeFloat(layerAlpha)
        parcel.writeParcelable(mixColor, flags)
    }

}
