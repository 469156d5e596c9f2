package app.identifiers

import java.util.UUID

/**
 * A random identifier, or one read back from its text.
 */
class Uuid(private val value: UUID = UUID.randomUUID()) {
    constructor(text: String) : this(UUID.fromString(text.trim()))

    fun asString(): String = value.toString()
}
