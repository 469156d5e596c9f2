/*
 * Holds an RGBA colour as four floats: it converts from a packed ARGB int, splits off or rebuilds
 * the RGB part, adds and subtracts per channel without clamping, and crosses Parcels as one float
 * array.
 */
package com.pelvirel.maplayr.model.color

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

/** An RGBA colour, each channel 0..1. */
data class Color4(val red: Float, val green: Float, val blue: Float, val alpha: Float) : Parcelable {

    /**
     * Each 0..255 channel is scaled down; 0x80FF0000 gives red 1, green 0, blue 0 and alpha
     * 128/255, about 0.502.
     */
    constructor(argb: Int) : this(
        Color.red(argb) / 255f, Color.green(argb) / 255f, Color.blue(argb) / 255f, Color.alpha(argb) / 255f
    )

    constructor(rgb: Color3, alpha: Float) : this(rgb.red, rgb.green, rgb.blue, alpha)

    val rgb get() = Color3(red, green, blue)

    val values get() = floatArrayOf(red, green, blue, alpha)

    operator fun plus(c: Color4) = Color4(red + c.red, green + c.green, blue + c.blue, alpha + c.alpha)

    operator fun minus(c: Color4) = Color4(red - c.red, green - c.green, blue - c.blue, alpha - c.alpha)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written as one array in red, green, blue, alpha order, which createFromParcel reads back
        // by index.
        parcel.writeFloatArray(values)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Color4> {
        override fun createFromParcel(parcel: Parcel) =
            parcel.createFloatArray()!!.let { Color4(it[0], it[1], it[2], it[3]) }

        override fun newArray(size: Int) = arrayOfNulls<Color4>(size)
    }
}
