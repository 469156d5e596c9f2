package cynelia.com.occasio.scream.functions.string_formatters

/**
 * A duration in seconds as text in whole minutes, rounded up, at least one.
 */
object FormatTimeInterval {
    fun formatTimeInterval(seconds: Int): String = "${maxOf(1, (seconds + 59) / 60)} min"
}
