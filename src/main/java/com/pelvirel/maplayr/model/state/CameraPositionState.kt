/*
 * Immutable camera snapshot of a position vector plus three float values that can be flattened
 * into an Android Parcel and rebuilt from it. writeToParcel and the private Parcel constructor
 * must handle the fields in the same order: position, rotation, tilt, spanFactor. Equality and
 * hashing cover all four fields.
 */
package com.pelvirel.maplayr.model.state

import android.os.Parcel
import android.os.Parcelable
import com.pelvirel.maplayr.model.geometry.vector.Vector2

/**
 * Saves the camera position information.
 * @param position camera position in world coordinates.
 * @param rotation camera rotation value.
 * @param tilt camera tilt value.
 * @param spanFactor camera spanFactor.
 */
class CameraPositionState(
    val position: Vector2,
    val rotation: Float,
    val tilt: Float,
    val spanFactor: Float
) : Parcelable {
    /**
     * Reads back in the exact order writeToParcel writes; position is unparceled with Vector2's
     * class loader, and the cast fails if the parcel held null there.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable<Vector2>(Vector2::class.java.classLoader) as Vector2,
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat()
    )

    override fun describeContents(): Int = 0

    /**
     * Two states are equal only when all four fields match; the identity check skips field
     * comparison for the same instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraPositionState) return false
        if (position != other.position) return false
        if (rotation != other.rotation) return false
        if (tilt != other.tilt) return false
        if (spanFactor != other.spanFactor) return false
        return true
    }

    /**
     * Combines the same four fields equals compares with a 31 multiplier, so equal states hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = position.hashCode()
        result = 31 * result + rotation.hashCode()
        result = 31 * result + tilt.hashCode()
        result = 31 * result + spanFactor.hashCode()
        return result
    }

    override fun toString(): String {
        return "CameraPositionState(position=$position, rotation=$rotation, tilt=$tilt, spanFactor=$spanFactor)"
    }

    /**
     * Order must mirror the Parcel constructor; flags are passed on to the nested position write.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(position, flags)
        parcel.writeFloat(rotation)
        parcel.writeFloat(tilt)
        parcel.writeFloat(spanFactor)
    }

    /**
     * Named CREATOR so Android finds it as the static CREATOR field when unparceling; newArray
     * returns a null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<CameraPositionState> {
        override fun createFromParcel(parcel: Parcel) = CameraPositionState(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CameraPositionState>(size)
    }
}
