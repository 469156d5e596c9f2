/*
 * Provides an immutable float 2D vector with arithmetic operators and Parcel support. Every
 * operation returns a new Vector2 instead of changing the receiver. The operators times and div
 * delegate to scale, multiply and divide, so either spelling gives the same result. Mixed
 * operations with Vector3 use only its x and y.
 */
package com.pelvirel.maplayr.model.geometry.vector

import android.os.Parcel
import android.os.Parcelable

import vector.Vector3

import kotlin.math.sqrt

data class Vector2(val x: Float, val y: Float) : Parcelable {

    /**
     * Reads x then y, matching the write order in writeToParcel.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(x)
        parcel.writeFloat(y)
    }

    override fun describeContents(): Int {
        return 0
    }

    operator fun plus(v: Vector2): Vector2 {
        return Vector2(x + v.x, y + v.y)
    }

    /**
     * Only x and y of the Vector3 are added and its third component is dropped, so the result
     * stays two-dimensional.
     */
    operator fun plus(v: Vector3): Vector2 {
        return Vector2(x + v.x, y + v.y)
    }

    operator fun minus(v : Vector3) : Vector2 {
        return Vector2(x - v.x, y - v.y)
    }

    operator fun minus(v: Vector2) : Vector2 {
        return Vector2(x - v.x, y - v.y)
    }

    fun scale(factor: Float): Vector2 {
        return Vector2(x * factor, y * factor)
    }
    /**
     * Euclidean norm, for example (3, 4) gives 5.
     */
    fun length(): Float {
        return sqrt(x * x + y * y)
    }
    /**
     * Float division does not throw on zero: dividing (1, 0) by 0 gives (Infinity, NaN).
     */
    fun divide(div: Float): Vector2 {
        return Vector2(x / div, y / div)
    }

    /**
     * Component-wise multiplication.
     */
    fun multiply(v: Vector2): Vector2 {
        return Vector2(x * v.x, y * v.y)
    }

    /**
     * Scalar times is uniform scaling, while times with a Vector2 is component-wise, not a dot
     * product.
     */
    operator fun times(factor: Float) = scale(factor)

    operator fun times(v: Vector2) = multiply(v)

    operator fun div(div: Float) = divide(div)

    companion object CREATOR : Parcelable.Creator<Vector2> {
        override fun createFromParcel(parcel: Parcel): Vector2 {
            return Vector2(parcel)
        }

        override fun newArray(size: Int): Array<Vector2?> {
            return arrayOfNulls(size)
        }
    }

}
