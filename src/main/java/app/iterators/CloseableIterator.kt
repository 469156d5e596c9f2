package app.iterators

import java.io.Closeable

/**
 * Special type of [Iterator] that should be
 * closed using [close] after use. This is for
 * cases where there is an underlying resource
 * that needs closing, such as a file input stream.
 */
interface CloseableIterator<T> : Closeable, Iterator<T>
