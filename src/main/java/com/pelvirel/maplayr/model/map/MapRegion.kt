/*
 * Describes areas of the map and answers whether the current camera position falls inside one.
 * There are three variants: a region that matches any position, a circle and an axis-aligned
 * rectangle. Each variant can be written to and restored from an Android Parcel. The circle and
 * rectangle can also be built from JSON through their factories. RegionFactory works out which
 * variant a JSON object describes and delegates to that variant's factory, so callers can go
 * through MapRegion.factory.
 */
package com.pelvirel.maplayr.model.map

import android.os.Parcel
import android.os.Parcelable

import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.geometry.mapvector.MapVector2

import org.json.JSONObject

sealed class MapRegion : Parcelable {

    /**
     * Each variant tests only the frame context's camera position, not any visible area around it.
     */
    abstract fun contains(mapViewFrameContext: MapViewFrameContext): Boolean


    class Everywhere private constructor() : MapRegion() {

        override fun contains(mapViewFrameContext: MapViewFrameContext): Boolean {
            return true
        }

        override fun describeContents() = 0

        /**
         * Nothing is written because the object has no state; createFromParcel hands back the
         * shared instance, so identity checks against instance still hold after a round trip.
         */
        override fun writeToParcel(parcelOut: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val instance = Everywhere()

            @JvmField
            val CREATOR = object : Parcelable.Creator<Everywhere> {
                override fun createFromParcel(parcelIn: Parcel) = instance
                override fun newArray(size: Int) = arrayOfNulls<Everywhere>(size)
            }
        }
    }


    data class Circle(val centre: MapPoint, val radius: Double) : MapRegion() {

        /**
         * Reads fields in the same order writeToParcel writes them, centre then radius; changing
         * one order without the other corrupts restored circles.
         */
        private constructor(parcelIn: Parcel) : this(
            parcelIn.readParcelable<Parcelable>(MapPoint::class.java.classLoader) as MapPoint, parcelIn.readDouble()
        )

        override fun contains(mapViewFrameContext: MapViewFrameContext): Boolean {
            // The boundary counts as inside: a camera exactly radius away from the centre returns
            // true.
            return mapViewFrameContext.cameraPositionMapPoint distanceTo centre <= radius
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcelOut: Parcel, flags: Int) {
            parcelOut.writeParcelable(centre, flags)
            parcelOut.writeDouble(radius)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Circle> {
                override fun createFromParcel(parcelIn: Parcel) = Circle(parcelIn)
                override fun newArray(size: Int) = arrayOfNulls<Circle>(size)
            }

            @JvmField
            val factory = CircleFactory()
        }

        class CircleFactory {
            /**
             * Expects an object like {"center": [x, y], "radius": r}; a missing key or non-numeric
             * entry makes the org.json getters throw JSONException.
             */
            fun fromJson(circle: JSONObject): Circle {
                val center = circle.getJSONArray("center")
                return Circle(MapPoint(center.getDouble(0), center.getDouble(1)), circle.getDouble("radius"))
            }
        }
    }


    data class Rectangle(val origin: MapPoint, val size: MapVector2) : MapRegion() {

        /**
         * Reads origin then size, matching the order used by writeToParcel.
         */
        private constructor(parcelIn: Parcel) : this(
            parcelIn.readParcelable<Parcelable>(MapPoint::class.java.classLoader) as MapPoint,
            parcelIn.readParcelable<Parcelable>(MapVector2::class.java.classLoader) as MapVector2
        )

        override fun contains(mapViewFrameContext: MapViewFrameContext): Boolean {
            // Inclusive on all four edges, with origin as the minimum corner: origin (0, 0) and
            // size (10, 5) contain camera (10, 5) but not (10.1, 5). A negative size component
            // leaves no position inside.
            return mapViewFrameContext.cameraPositionMapPoint.x >= origin.x
                    && mapViewFrameContext.cameraPositionMapPoint.x <= origin.x + size.x
                    && mapViewFrameContext.cameraPositionMapPoint.y >= origin.y
                    && mapViewFrameContext.cameraPositionMapPoint.y <= origin.y + size.y
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcelOut: Parcel, flags: Int) {
            parcelOut.writeParcelable(origin, flags)
            parcelOut.writeParcelable(size, flags)
        }

        companion object {
            @JvmField
            val factory = RectangleFactory()

            @JvmField
            val CREATOR = object : Parcelable.Creator<Rectangle> {
                override fun createFromParcel(parcelIn: Parcel) = Rectangle(parcelIn)
                override fun newArray(size: Int) = arrayOfNulls<Rectangle>(size)
            }
        }

        class RectangleFactory {
            fun fromJson(rectangle: JSONObject): Rectangle {
                val jsonOrigin = rectangle.getJSONArray("origin")
                val jsonSize = rectangle.getJSONArray("size")
                return Rectangle(MapPoint(jsonOrigin.getDouble(0), jsonOrigin.getDouble(1)),
                    MapVector2(jsonSize.getDouble(0), jsonSize.getDouble(1)))
            }
        }
    }


    class RegionFactory {
        /**
         * Checks "circle" before "rectangle", so an object holding both yields a Circle; when
         * neither key holds a JSON object the result is null rather than an exception.
         */
        fun fromJson(influenceAreaJson: JSONObject): MapRegion? {
            val jsonCircle = influenceAreaJson.optJSONObject("circle")
            if (jsonCircle != null) {
                return Circle.factory.fromJson(jsonCircle)
            }
            val jsonRectangle = influenceAreaJson.optJSONObject("rectangle")
            if (jsonRectangle != null) {
                return Rectangle.factory.fromJson(jsonRectangle)
            }
            return null
        }
    }


    companion object {
        @JvmField
        val factory = RegionFactory()
    }
}
