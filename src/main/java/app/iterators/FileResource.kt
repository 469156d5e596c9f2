/*
 * Exposes a LineReader through reader along with a delete operation.
 */
package app.iterators

interface FileResource {
    val reader:LineReader
    fun delete()
}
