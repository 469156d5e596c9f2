/*
 * Bundles the camera, terrain, building and effects states into one Parcelable, so the whole map
 * view state can be saved and restored as a single parcel entry. Each part is written as a nested
 * Parcelable, and the private Parcel constructor reads them back in the same order using each
 * type's own class loader. Equality and hashing cover all four parts and rely on each part's own
 * equals and hashCode.
 */
package com.pelvirel.maplayr.model.state

import android.os.Parcel
import android.os.Parcelable
import com.pelvirel.maplayr.model.opengl.building.BuildingState
import com.pelvirel.maplayr.model.opengl.colortransformation.EffectsManagerState
import com.pelvirel.maplayr.model.opengl.level.TerrainState

/**
 * Saves the state of the map view.
 * @param cameraPositionState CameraPositionState.
 * @param terrainState Terrain state.
 * @param buildingState Building state.
 * @param effectsManagerState Map view effect manager state.
 */
class MapViewState(
    val cameraPositionState: CameraPositionState,
    val terrainState: TerrainState,
    val buildingState: BuildingState,
    val effectsManagerState: EffectsManagerState
) : Parcelable {
    /**
     * Reads must stay in writeToParcel's order of camera, terrain, building, effects; swapping two
     * would hand one type's data to another type's creator. Each cast fails if null was stored.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable<CameraPositionState>(CameraPositionState::class.java.classLoader) as CameraPositionState,
        parcel.readParcelable<TerrainState>(TerrainState::class.java.classLoader) as TerrainState,
        parcel.readParcelable<BuildingState>(BuildingState::class.java.classLoader) as BuildingState,
        parcel.readParcelable<EffectsManagerState>(EffectsManagerState::class.java.classLoader) as EffectsManagerState
    )

    /**
     * Returns 0, declaring no special objects such as file descriptors in this object's flattened
     * form.
     */
    override fun describeContents(): Int = 0

    /**
     * Equality is decided by each nested state's own equals, checked in declaration order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapViewState) return false
        if (cameraPositionState != other.cameraPositionState) return false
        if (terrainState != other.terrainState) return false
        if (buildingState != other.buildingState) return false
        if (effectsManagerState != other.effectsManagerState) return false
        return true
    }

    /**
     * Folds the four parts' hashes with a 31 multiplier over the same fields equals checks.
     */
    override fun hashCode(): Int {
        var result = cameraPositionState.hashCode()
        result = 31 * result + terrainState.hashCode()
        result = 31 * result + buildingState.hashCode()
        result = 31 * result + effectsManagerState.hashCode()
        return result
    }

    override fun toString(): String {
        return "MapViewState(cameraPositionState=$cameraPositionState, terrainState=$terrainState, buildingState=$buildingState, effectsManagerState=$effectsManagerState)"
    }

    /**
     * Each part is written through its own writeToParcel, with the caller's flags forwarded
     * unchanged.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(cameraPositionState, flags)
        parcel.writeParcelable(terrainState, flags)
        parcel.writeParcelable(buildingState, flags)
        parcel.writeParcelable(effectsManagerState, flags)
    }

    /**
     * Named CREATOR so Android locates it when unparceling; newArray returns a null-filled array.
     */
    companion object CREATOR : Parcelable.Creator<MapViewState> {
        override fun createFromParcel(parcel: Parcel) = MapViewState(parcel)
        override fun newArray(size: Int) = arrayOfNulls<MapViewState>(size)
    }
}
