/*
 * Maps a closeable source and drops elements whose transform returns null. hasNext stores the
 * first non-null result in nextHolder, and next returns it and clears it, so each source element
 * is transformed only once. close delegates to the source.
 */
package app.iterators

open class NonNullMappingIterator<S,T>(private val source:CloseableIterator<S>, private val transform:(S)->T?):CloseableIterator<T> {
    companion object NonNullMappingFactory {
        fun<S,T> CloseableIterator<S>.mapNotNull(closure:(S) -> T?):CloseableIterator<T> { return NonNullMappingIterator(this,closure) }
    }

    private class NonNullHolder<T>(val value:T)

    private var nextHolder:NonNullHolder<T>? = null

    override fun close() { source.close() }

    override fun hasNext():Boolean {
        if (nextHolder != null)
            return true

        // Skip source elements that transform to null.
        var nextSourceValue:S
        var nextValue: T?
        do {
            if (!source.hasNext())
                return false
            nextSourceValue = source.next()
            nextValue = transform(nextSourceValue)
        } while (nextValue == null)

        this.nextHolder = NonNullHolder(nextValue)
        return true
    }

    override fun next():T {
        if (!hasNext())
            throw NoSuchElementException()
        val chosenNext = nextHolder
        nextHolder = null
        return chosenNext!!.value
    }
}
