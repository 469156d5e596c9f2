/*
 * Lazily applies transform to each source element as next is called. hasNext and close pass
 * straight through to the source, so transform runs once per next call.
 */
package app.iterators

open class MappingIterator<S,T>(private val source:CloseableIterator<S>, private val transform:(S)->T):CloseableIterator<T> {
    companion object MappingFactory {
        fun<S,T> CloseableIterator<S>.map(closure:(S) -> T):CloseableIterator<T> { return MappingIterator(this,closure) }
    }

    override fun close() { source.close() }
    override fun hasNext():Boolean { return source.hasNext() }
    override fun next():T { return transform(source.next()) }
}
