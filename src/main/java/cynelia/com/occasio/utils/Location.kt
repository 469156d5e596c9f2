/*
 * Immutable timestamped latitude/longitude with an optional accuracy. Equality and hashing cover
 * all four fields, and distances come from the mapping library's GeographicCoordinate.
 */
package cynelia.com.occasio.utils

import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate

class Location (val time: Long, val latitude: Double, val longitude: Double, val accuracy: Float?) {

    /**
     * Uses only latitude and longitude; time and accuracy play no part in the distance.
     */
    fun distanceTo(locationB: Location): Double {
        val beaconGeoCoordinate = GeographicCoordinate(latitude, longitude)
        val locationBGeoCoordinate = GeographicCoordinate(locationB.latitude, locationB.longitude)
        return beaconGeoCoordinate.distanceTo(locationBGeoCoordinate)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Location) return false

        // Time is part of equality, so two fixes at the same spot but at different times are
        // unequal.
        if (time != other.time) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (accuracy != other.accuracy) return false

        return true
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        // A null accuracy adds 0, matching equals, where two null accuracies compare equal.
        result = 31 * result + (accuracy?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Location(time=$time, latitude=$latitude, longitude=$longitude, accuracy=$accuracy)"
    }

}
