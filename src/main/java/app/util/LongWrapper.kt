package app.util

/**
 * A time carried as a message's obj.
 */
class LongWrapper(val value: Long)
