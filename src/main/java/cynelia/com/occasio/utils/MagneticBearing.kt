/*
 * A timestamped compass bearing in degrees with an accuracy expressed as degrees of error. The
 * companion converts SensorManager status codes into those degrees, and equality covers all three
 * fields.
 */
package cynelia.com.occasio.utils

import android.hardware.SensorManager

class MagneticBearing(private val time: Long, val bearing: Float, val accuracy: Float) {

    companion object {
        fun accuracyToDegrees(accuracy: Int): Float {
            return when (accuracy) {
                // No-contact, unreliable and low all map to 60°, medium to 40° and high to 20°.
                // Any other code throws, which propagates out of BearingSensor's dispatch.
                SensorManager.SENSOR_STATUS_NO_CONTACT,
                SensorManager.SENSOR_STATUS_UNRELIABLE,
                SensorManager.SENSOR_STATUS_ACCURACY_LOW -> 60f
                SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM -> 40f
                SensorManager.SENSOR_STATUS_ACCURACY_HIGH -> 20f
                else -> throw IllegalArgumentException("Unknown accuracy: $accuracy")
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MagneticBearing) return false

        // time is private yet compared, so identical bearings taken at different times are
        // unequal.
        if (time != other.time) return false
        if (bearing != other.bearing) return false
        if (accuracy != other.accuracy) return false

        return true
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + bearing.hashCode()
        result = 31 * result + accuracy.hashCode()
        return result
    }

    override fun toString(): String {
        return "MagneticBearing(time=$time, bearing=$bearing, accuracy=$accuracy)"
    }

}
