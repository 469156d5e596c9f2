/*
 * Does geodesy on a sphere with the WGS84 equatorial radius: distanceTo turns two coordinates into
 * a haversine great-circle distance, and destination goes the other way, from a start, distance
 * and bearing to an end point. Both work in radians inside and take or return degrees and metres.
 */
package com.pelvirel.maplayr.model.coordinate

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * WGS84 latitude and longitude in degrees.
 */
data class GeographicCoordinate(val latitude: Double, val longitude: Double) {

    /**
     * Great-circle (haversine) distance in metres.
     */
    fun distanceTo(other: GeographicCoordinate): Double {
        val dLat = Math.toRadians(other.latitude - latitude)
        val dLon = Math.toRadians(other.longitude - longitude)
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(latitude)) * cos(Math.toRadians(other.latitude)) * sin(dLon / 2) * sin(dLon / 2)
        // The atan2 of sqrt(a) and sqrt(1 - a) is the central angle; one degree of longitude along
        // the equator gives about 111,319 m.
        return 2 * EARTH_RADIUS * atan2(sqrt(a), sqrt(1 - a))
    }

    /**
     * The point reached after travelling distance metres from here along bearing degrees
     * (clockwise from north).
     */
    fun destination(distance: Double, bearing: Double): GeographicCoordinate {
        val angular = distance / EARTH_RADIUS
        val theta = Math.toRadians(bearing)
        val lat1 = Math.toRadians(latitude)
        val lon1 = Math.toRadians(longitude)
        val lat2 = asin(sin(lat1) * cos(angular) + cos(lat1) * sin(angular) * cos(theta))
        val lon2 = lon1 + atan2(sin(theta) * sin(angular) * cos(lat1), cos(angular) - sin(lat1) * sin(lat2))
        return GeographicCoordinate(Math.toDegrees(lat2), Math.toDegrees(lon2))
    }

    companion object {
        /**
         * The sphere's radius in metres; MapPoint also builds HALF_WORLD from it.
         */
        const val EARTH_RADIUS = 6378137.0
    }
}
