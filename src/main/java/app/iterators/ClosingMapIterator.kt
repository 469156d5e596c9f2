/*
 * Lazily maps each source element to a Closeable and closes each mapped value once the caller
 * moves on. hasNext transforms at most one source element ahead into current. next hands that
 * value out and parks it in previous, and the next call to hasNext, next or close closes it. A
 * returned element must therefore not be used after the following iterator call.
 */
package app.iterators

import java.io.Closeable

class ClosingMapIterator<S,T:Closeable> private constructor(private val source:Iterator<S>, private val transform:(S)->T):CloseableIterator<T> {
    companion object ClosingMapFactory {
        fun<S,T:Closeable> Iterator<S>.mapClosing(closure:(S) -> T):CloseableIterator<T> { return ClosingMapIterator(this,closure) }
    }

    private class ClosingMapHolder<T>(val value:T)

    private var current:ClosingMapHolder<T>? = null
    private var previous:ClosingMapHolder<T>? = null

    // The element handed out by next() stays open until the iterator is used again.
    private fun closePrevious() {
        val previousValue = previous?.value
        previousValue?.close()
        previous = null
    }

    override fun close() {
        this.closePrevious()
        // A value that hasNext fetched but next never returned is closed here as well.
        current?.value?.close()
        current = null
    }

    override fun next():T {
        this.closePrevious()
        if (!hasNext())
            throw NoSuchElementException()
        val chosenCurrent = current
        previous = chosenCurrent
        val result = chosenCurrent!!.value
        current = null
        return result
    }

    override fun hasNext():Boolean {
        this.closePrevious()
        val currentLocal = current
        if (currentLocal == null) {
            if (!source.hasNext()) {
                return false
            } else {
                val nextSourceVal = source.next()
                // transform runs inside hasNext, so the resource is opened on lookahead. Repeated
                // hasNext calls reuse current instead of opening another.
                current = ClosingMapHolder(transform(nextSourceVal))
                return true
            }
        }
        return true
    }
}
