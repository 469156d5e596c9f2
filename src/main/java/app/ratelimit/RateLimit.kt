package app.ratelimit

/**
 * How many events of a type may be recorded in a period.
 */
class RateLimit(val maxEvents: Int, val periodMillis: Long) {
    companion object {
        fun createDefault() = RateLimit(100, 60_000L)
    }
}
