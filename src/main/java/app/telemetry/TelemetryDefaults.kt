package app.telemetry

/**
 * Default telemetry settings.
 */
object TelemetryDefaults {
    /**
     * The setters are private, so these values change only inside this object.
     */
    var maxAttributeCount = 100
        private set

    /**
     * Session timeout in milliseconds.
     */
    var sessionTimeoutMillis = 30_000L
        private set

    /**
     * Maximum session duration in milliseconds.
     */
    var maxSessionMillis = 24 * 60 * 60 * 1000L
        private set

    /**
     * One day in milliseconds.
     */
    var dayMillis = 24 * 60 * 60 * 1000
        /**
         * 86,400,000 fits in an Int. The sum above is computed as a Long because of its Long
         * literal.
         */
        private set
}
