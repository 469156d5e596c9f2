package com.pelvirel.maplayr.model.coordinate

import android.os.Parcel
import android.os.Parcelable
import com.pelvirel.maplayr.model.geometry.vector.Vector2
import com.pelvirel.maplayr.model.map.tile.TileIndex
import org.json.JSONArray
import vector.Vector3
import kotlin.math.floor
import kotlin.math.sqrt

/**
 * A point in projected map space: spherical Mercator metres, x east and y south.
 */
data class MapPoint(val x: Double, val y: Double) : Parcelable {

    operator fun plus(other: MapPoint) = MapPoint(x + other.x, y + other.y)

    operator fun minus(other: MapPoint) = MapPoint(x - other.x, y - other.y)

    fun divide(value: Double) = MapPoint(x / value, y / value)

    fun dot(other: MapPoint) = x * other.x + y * other.y

    fun length() = sqrt(x * x + y * y)

    infix fun distanceTo(other: MapPoint) = (this - other).length()

    /** Position in tiles at the given zoom, counted from the world's top-left corner. */
    private fun tileX(zoom: Int) = (x + HALF_WORLD) / (2 * HALF_WORLD) * (1 shl zoom)

    private fun tileY(zoom: Int) = (y + HALF_WORLD) / (2 * HALF_WORLD) * (1 shl zoom)

    /** The tile holding this point at the given zoom. */
    fun tileIndex(zoom: Int) = TileIndex(zoom, floor(tileX(zoom)).toInt(), floor(tileY(zoom)).toInt())

    /** Tile vertex space: one unit a tile at root's zoom, origin at root's top-left corner. */
    fun toVector3(root: TileIndex, elevation: Float) =
        Vector3((tileX(root.zoom) - root.x).toFloat(), (tileY(root.zoom) - root.y).toFloat(), elevation)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(x)
        parcel.writeDouble(y)
    }

    override fun describeContents() = 0

    companion object FACTORY {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MapPoint> {
            override fun createFromParcel(parcel: Parcel) = MapPoint(parcel.readDouble(), parcel.readDouble())

            override fun newArray(size: Int) = arrayOfNulls<MapPoint>(size)
        }


        /** Half the width of the Mercator world in metres. */
        const val HALF_WORLD = Math.PI * GeographicCoordinate.EARTH_RADIUS

        fun fromVector(vector: Vector2, root: TileIndex): MapPoint {
            val tiles = (1 shl root.zoom).toDouble()
            return MapPoint(
                (root.x + vector.x.toDouble()) / tiles * 2 * HALF_WORLD - HALF_WORLD,
                (root.y + vector.y.toDouble()) / tiles * 2 * HALF_WORLD - HALF_WORLD
            )
        }

        /** Reads [x, y]. */
        fun parse(json: JSONArray) = MapPoint(json.getDouble(0), json.getDouble(1))
    }
}
