package app.util

import java.util.concurrent.atomic.AtomicInteger

/** Hands out process-wide unique ids, counting from 1. */
object IdCounter {
    private val counter = AtomicInteger()

    fun nextId(): Int = counter.incrementAndGet()
}
