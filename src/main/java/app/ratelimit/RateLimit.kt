package app.ratelimit

/** The rate limit an event type is sent under; each type takes the default. */
class RateLimit private constructor() {
    companion object {
        fun createDefault() = RateLimit()
    }
}
