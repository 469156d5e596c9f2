package app.identifiers

import java.util.UUID

/** A random (version 4) UUID, or one read back from its string form. */
class Uuid(private val value: UUID) {
    constructor() : this(UUID.randomUUID())

    constructor(string: String) : this(UUID.fromString(string.trim()))

    fun asString() = value.toString()
}
