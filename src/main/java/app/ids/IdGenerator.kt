package app.ids

import java.util.concurrent.atomic.AtomicInteger

/**
 * Ids unique within the process, such as the `what` of a handler's messages.
 */
object IdGenerator {
    private val next = AtomicInteger(1)

    fun nextId(): Int = next.getAndIncrement()
}
