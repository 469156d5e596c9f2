package cynelia.com.occasio.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Represents means of rounding a decimal number.
 */
enum class RoundingDirection {

    /**
     * Rounds up to a whole number.
     */
    UP,

    /**
     * Rounds down to a whole number.
     */
    DOWN,

    /**
     * Rounds to the nearest whole number.
     */
    NEAREST;

    /**
     * @param value A value to round.
     * @return Returns the value rounded with this rounding direction.
     */
    fun round(value: Double): Double {
        // NaN or infinite values make valueOf throw NumberFormatException.
        val initialDecimal = BigDecimal.valueOf(value)
        val roundedDecimal = when(this) {
            // CEILING and FLOOR round toward positive and negative infinity, so -1.5 becomes -1
            // when rounding up and -2 when rounding down.
            UP -> initialDecimal.setScale(0, RoundingMode.CEILING)
            DOWN -> initialDecimal.setScale(0, RoundingMode.FLOOR)
            // Halves round away from zero: 2.5 becomes 3 and -2.5 becomes -3.
            NEAREST -> initialDecimal.setScale(0, RoundingMode.HALF_UP)
        }
        return roundedDecimal.toDouble()
    }

    companion object {

        /**
         * Parses a rounding direction from a string.
         * @param roundingDirection the string to parse
         * @return the parsed rounding direction, [NEAREST] for any other value
         */
        fun parse(roundingDirection: String?): RoundingDirection {
            // Matching is case-sensitive, so null and "UP" both fall back to NEAREST.
            return when (roundingDirection) {
                "up" -> UP
                "down" -> DOWN
                else -> NEAREST
            }
        }

    }

}
