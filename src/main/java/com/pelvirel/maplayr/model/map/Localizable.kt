/*
 * Represents display text that is either a language-to-text map or a single plain string.
 * Parser.parse chooses the variant by the JSON value's type. Each variant has its own Parcel
 * constructor and CREATOR. Because callers write it with writeParcelable, the variant's class name
 * is stored with it, which lets the right CREATOR restore it.
 */
package com.pelvirel.maplayr.model.map

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

sealed class Localizable : Parcelable {

    /**
     * A text given in several languages.
     */
    data class Localized(
        /**
         * Used as a "language: text in that language" map.
         */
        val variants: MutableMap<String, String>) : Localizable() {

        /**
         * readMap fills the new map with the entries that writeMap stored in writeToParcel.
         */
        constructor(parcel: Parcel) : this(mutableMapOf<String, String>().apply {
            parcel.readMap(this, String::class.java.classLoader)
        })

        /**
         * Copies every key of the object; for example {"en":"Hall","de":"Halle"} gives two
         * variants. getString throws if a key has no value it can return as a string.
         */
        constructor(jsonObject: JSONObject) : this(mutableMapOf<String, String>().apply {
            jsonObject.keys().forEach { key -> put(key, jsonObject.getString(key)) }
        })

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeMap(variants)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Localized> {
            override fun createFromParcel(parcel: Parcel) = Localized(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Localized>(size)
        }
    }

    data class Unlocalized(
            /**
             * A plain String without localisation.
             */
            val value: String) : Localizable() {

        /**
         * Throws if the parcel holds a null string, so value is never null after unparceling.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!)

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeString(value)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Unlocalized> {
            override fun createFromParcel(parcel: Parcel) = Unlocalized(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Unlocalized>(size)
        }
    }

    companion object Parser {
        /**
         * Parses the value [paramName] of a JSON object as Localizable: a JSON object gives
         * [Localized], a string gives [Unlocalized].
         */
        fun parse(jsonValue: JSONObject, paramName: String): Localizable {
            // optJSONObject returns null both when the key is missing and when its value is not an
            // object; the getString below then either reads the plain string or throws for a
            // missing key.
            val obj = jsonValue.optJSONObject(paramName)
            return if (obj != null) {
                Localized(obj)
            } else {
                // For "name":"Hall" this yields Unlocalized("Hall").
                val string = jsonValue.getString(paramName)
                Unlocalized(string)
            }
        }
    }
}
