/*
 * Carries the focused buildings through an Android Parcel: writeToParcel flattens the set into a
 * typed list, and CREATOR rebuilds it through the private constructor.
 */
package com.pelvirel.maplayr.model.opengl.building

import android.os.Parcel
import android.os.Parcelable
import com.pelvirel.maplayr.model.map.Building

data class BuildingState(val focusedBuildings: Set<Building>): Parcelable {

    /**
     * Reads back the list that writeToParcel wrote and turns it into a set again, keeping the
     * order from the parcel.
     */
    private constructor(parcel: Parcel) : this(
            ArrayList<Building>().also { parcel.readTypedList(it, Building.CREATOR) }.toSet()
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(focusedBuildings.toList())
    }

    class BuildingStateCreator : Parcelable.Creator<BuildingState> {
        override fun createFromParcel(parcel: Parcel) = BuildingState(parcel)

        override fun newArray(size: Int): Array<out BuildingState?> = arrayOfNulls<BuildingState>(size)
    }

    companion object {
        @JvmField
        val CREATOR = BuildingStateCreator()
    }
}
