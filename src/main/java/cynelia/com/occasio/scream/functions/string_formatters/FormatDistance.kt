package cynelia.com.occasio.scream.functions.string_formatters

import java.util.Locale

/**
 * A distance in metres as text: whole metres below 1 km, else kilometres with one decimal.
 */
object FormatDistance {
    fun formatDistance(metres: Int): String =
        if (metres < 1000) "$metres m" else String.format(Locale.getDefault(), "%.1f km", metres / 1000.0)
}
