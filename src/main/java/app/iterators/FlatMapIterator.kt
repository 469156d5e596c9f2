/*
 * Flattens a closeable source by turning each element into an iterator and yielding those elements
 * in order. hasNext fetches one element into nextHolder, either from the current inner iterator
 * or, once that runs dry, by advancing the source until a transform gives a non-empty iterator.
 * next only consumes that fetched value. close closes the source alone.
 */
package app.iterators

class FlatMapIterator<S,T> private constructor(private val source:CloseableIterator<S>, private val transform:(S)->Iterator<T>):CloseableIterator<T> {
    companion object FlatMapFactory {
        fun<S,T> CloseableIterator<S>.flatMap(closure:(S) -> Iterator<T>):CloseableIterator<T> { return FlatMapIterator(this,closure) }
    }

    /**
     * The holder lets a null T element be told apart from having nothing fetched.
     */
    private class FlatMapHolder<T>(val value:T)

    private var currentIterator:Iterator<T>? = null
    private var nextHolder:FlatMapHolder<T>? = null

    override fun close() { source.close() }

    override fun hasNext(): Boolean {
        if (nextHolder == null) {
            val currentIteratorLocal = currentIterator
            if (currentIteratorLocal == null || !currentIteratorLocal.hasNext()) {
                currentIterator = null
                // Skip source elements whose transformed iterator is empty.
                while (source.hasNext()) {
                    val nextSourceValue = source.next()
                    val nextIterator = transform(nextSourceValue)
                    // Example: if transforms give [], [1,2], [] for three source elements, the
                    // iterator yields 1 and 2, and then hasNext drains the last element and
                    // returns false.
                    if (nextIterator.hasNext()) {
                        currentIterator = nextIterator
                        nextHolder = FlatMapHolder(nextIterator.next())
                        return true
                    }
                }
                return false
            }
            else {
                nextHolder = FlatMapHolder(currentIteratorLocal.next())
                return true
            }
        }
        return true
    }

    override fun next(): T {
        if (!this.hasNext())
            throw NoSuchElementException()
        val chosenHolder = nextHolder!!
        nextHolder = null
        return chosenHolder.value
    }
}
