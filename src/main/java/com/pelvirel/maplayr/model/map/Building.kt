/*
 * Describes a building: its id, localized name, the map region and zoom span where it applies, and
 * its ordered levels. Parser.parse builds one from a JSON object, filling defaults for the
 * optional parts and delegating names to Localizable and levels to Level. The Parcel constructor
 * and writeToParcel must keep the same field order so a building survives being passed between
 * Android components.
 */
package com.pelvirel.maplayr.model.map

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * A [Building] of the map with its levels.
 *
 * @param id The ID of the building.
 * @param name The name of the building in all its localizations.
 */
data class Building(
    val id: String,
    val name: Localizable,

    /**
     * The area where under which this building is relevant.
     */
    val influenceArea: MapRegion,

    val influenceSpan: InfluenceSpan,

    val levels: List<Level>) : Parcelable {

    /**
     * Reads in write order: id, name, area, span, then levels; the !! throws if the id was written
     * as null and the casts fail if a nested Parcelable is null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable<Localizable>(Localizable::class.java.classLoader) as Localizable,
        parcel.readParcelable<MapRegion>(MapRegion::class.java.classLoader) as MapRegion,
        parcel.readParcelable<InfluenceSpan>(InfluenceSpan::class.java.classLoader) as InfluenceSpan,
        mutableListOf<Level>().apply { parcel.readTypedList(this, Level.CREATOR) }.toList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeParcelable(name, flags)
        writeParcelable(influenceArea, flags)
        writeParcelable(influenceSpan, flags)
        writeTypedList(levels)
    }

    override fun describeContents() = 0

    companion object Parser {

        /**
         * Parses a building from its JSON object.
         */
        fun parse(building: JSONObject): Building {
            // A missing or non-object influenceArea falls back to MapRegion.Everywhere, so the
            // building applies anywhere on the map.
            val influenceArea = building.optJSONObject("influenceArea")
                ?.let { MapRegion.factory.fromJson(it) }
                ?: MapRegion.Everywhere.instance
            // A number under influenceSpan becomes a circle diameter, so 150.0 gives
            // Circle(150.0); without the key the building is shown at every span.
            val influenceSpan = if (building.has("influenceSpan")) {
                InfluenceSpan.Circle(building.getDouble("influenceSpan"))
            } else {
                InfluenceSpan.Always
            }
            // Levels keep their JSON array order; a missing array gives an empty list rather than
            // an error.
            val levels = mutableListOf<Level>().apply {
                building.optJSONArray("levels")?.let { manifestLevels ->
                    for (i in 0 until manifestLevels.length()) {
                        add(Level.parse(manifestLevels.getJSONObject(i)))
                    }
                }
            }
            // The id is the only required key here, and getString throws JSONException if it is
            // absent.
            return Building(
                building.getString("id"),
                Localizable.parse(building, "name"),
                influenceArea,
                influenceSpan,
                levels
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Building> = object : Parcelable.Creator<Building> {
            override fun createFromParcel(parcel: Parcel): Building {
                return Building(parcel)
            }

            override fun newArray(size: Int): Array<Building?> {
                return arrayOfNulls(size)
            }
        }

    }
}
