/*
 * Describes one floor of a building: id, full and short localized names, its number, and the
 * terrain textures to use. Parser.parse maps a JSON object onto these fields, and the Parcel
 * constructor and writeToParcel mirror each other field by field. Building.parse creates instances
 * of it, and Building's parcel code reads and writes them as a typed list.
 */
package com.pelvirel.maplayr.model.map

import android.os.Parcel
import android.os.Parcelable

import com.pelvirel.maplayr.model.opengl.level.TerrainId

import app.util.JsonUtils

import org.json.JSONObject

/**
 * Represents one level of a [Building].
 */
data class Level(
    val id: String,
    val name: Localizable,
    val abbreviatedName: Localizable,
    val levelNumber: Int,
    val terrainId: TerrainId
) : Parcelable {

    /**
     * The field order must match writeToParcel exactly: id, name, abbreviation, number, terrain.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable<Localizable>(Localizable::class.java.classLoader) as Localizable,
        parcel.readParcelable<Localizable>(Localizable::class.java.classLoader) as Localizable,
        parcel.readInt(),
        parcel.readParcelable<TerrainId>(TerrainId::class.java.classLoader) as TerrainId
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeParcelable(name, flags)
        writeParcelable(abbreviatedName, flags)
        writeInt(levelNumber)
        writeParcelable(terrainId, flags)
    }

    override fun describeContents() = 0

    companion object Parser {

        /**
         * Parses a level from its JSON object.
         */
        fun parse(level: JSONObject) = Level(
            level.getString("id"),
            Localizable.parse(level, "name"),
            Localizable.parse(level, "abbreviatedName"),
            level.getInt("floorNumber"),
            JsonUtils.optString(level, "auxiliaryTextures")?.let { TerrainId.Auxiliary(it) } ?: TerrainId.Default
        )

        /**
         * Exposed as a static field so Building's readTypedList and Android can reach it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Level> = object : Parcelable.Creator<Level> {
            override fun createFromParcel(parcel: Parcel) = Level(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Level>(size)
        }
    }
}
