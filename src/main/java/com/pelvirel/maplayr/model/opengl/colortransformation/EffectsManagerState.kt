/*
 * Bundles the optional colour-transformation and lights modes into one Parcelable, writing each as
 * a nested parcelable in a fixed order.
 */
package com.pelvirel.maplayr.model.opengl.colortransformation

import android.os.Parcel
import android.os.Parcelable

data class EffectsManagerState(
    val colorTransformationMode: ColorTransformationMode?,
    val lightsMode: LightsMode?
): Parcelable {

    /**
     * Reads in the order written. A null mode written by writeParcelable comes back as null, hence
     * the nullable casts.
     */
    private constructor(parcel: Parcel): this(
        parcel.readParcelable<Parcelable>(ColorTransformationMode::class.java.classLoader) as ColorTransformationMode?,
        parcel.readParcelable<Parcelable>(LightsMode::class.java.classLoader) as LightsMode?
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(colorTransformationMode, flags)
        parcel.writeParcelable(lightsMode, flags)
    }

    /**
     * The companion named CREATOR is the static field Android uses to rebuild this class.
     */
    companion object CREATOR: Parcelable.Creator<EffectsManagerState> {
        override fun createFromParcel(parcel: Parcel): EffectsManagerState = EffectsManagerState(parcel)

        override fun newArray(size: Int): Array<EffectsManagerState?> = arrayOfNulls(size)
    }
}
