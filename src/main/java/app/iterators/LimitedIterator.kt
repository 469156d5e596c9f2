package app.iterators

/**
 * Iterator which splits another iterator into consecutive iterators
 * of at most [limit] elements each.
 */
class LimitedIterator<T> private constructor(
    private val source: CloseableIterator<T>,
    private val limit: Int
) : CloseableIterator<Iterator<T>> {

    override fun close() = source.close()

    override fun next(): Iterator<T> {
        // Every chunk reads from the same shared source, so chunks must be consumed in order. Any
        // elements a chunk leaves unread become the start of the next chunk.
        class CountingIterator : Iterator<T> {
            private var count = 0

            override fun hasNext(): Boolean {
                // With a limit of 3 and 7 source elements, the chunks hold 3, 3 and 1 elements.
                return count < limit && source.hasNext()
            }

            override fun next(): T {
                count++
                return source.next()
            }
        }

        return CountingIterator()
    }

    // Another chunk is available while the source still has elements.
    override fun hasNext(): Boolean {
        return source.hasNext()
    }

    companion object {
        fun <T> createLimited(
            source: CloseableIterator<T>,
            limit: Int
        ): CloseableIterator<Iterator<T>> {
            return LimitedIterator(source, limit)
        }
    }
}
