/*
 * Decides whether a map element such as a building applies to the current view frame by comparing
 * the frame's map span. Always accepts every frame; Circle accepts spans up to its diameter. Each
 * variant supplies its own CREATOR. writeParcelable stores the concrete class name, so the correct
 * variant is rebuilt when the parcel is read.
 */
package com.pelvirel.maplayr.model.map

import android.os.Parcel
import android.os.Parcelable

import com.pelvirel.maplayr.MapViewFrameContext

/**
 * Describes for which map view frames the corresponding element (for example a building) of a
 * venue is relevant.
 */
sealed class InfluenceSpan : Parcelable {

    /**
     * Receives the current frame context; callers rely on this to filter elements as the view
     * changes.
     */
    abstract fun contains(mapViewFrameContext: MapViewFrameContext): Boolean

    /**
     * Carries no state, so it is a single shared object.
     */
    object Always : InfluenceSpan() {
        override fun describeContents(): Int {
            return 0
        }

        override fun contains(mapViewFrameContext: MapViewFrameContext) = true

        /**
         * Nothing is written because createFromParcel hands back the same singleton without
         * reading anything.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {}

        @JvmField
        val CREATOR: Parcelable.Creator<Always> = object : Parcelable.Creator<Always> {
            override fun createFromParcel(parcel: Parcel): Always {
                return Always
            }

            override fun newArray(size: Int): Array<Always?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Circle(
        /**
         * Diameter of circle.
         */
        val diameter: Double
    ) : InfluenceSpan() {
        override fun describeContents() = 0

        /**
         * Inclusive bound: with diameter 200.0, a mapSpan of exactly 200.0 still counts as
         * contained.
         */
        override fun contains(mapViewFrameContext: MapViewFrameContext): Boolean {
            return mapViewFrameContext.mapSpan <= diameter
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeDouble(diameter)
        }

        /**
         * Reads back the single double that writeToParcel wrote.
         */
        companion object CREATOR : Parcelable.Creator<Circle> {
            override fun createFromParcel(parcel: Parcel) = Circle(parcel.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<Circle>(size)
        }

    }
}
