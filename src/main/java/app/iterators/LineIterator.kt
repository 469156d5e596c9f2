/*
 * Adapts a LineReader to an Iterator of lines. hasNext reads one line ahead into pendingLine, and
 * the iteration ends when readLine returns null.
 */
package app.iterators

class LineIterator private constructor(private val reader:LineReader):Iterator<String> {
    companion object LineIteratorFactory { fun LineReader.lines():Iterator<String> { return LineIterator(this) } }

    private var pendingLine:String? = null

    override fun hasNext():Boolean {
        // A pending line blocks further reads, so repeated hasNext calls consume nothing more.
        if (pendingLine != null)
            return true
        pendingLine = reader.readLine()
        return pendingLine != null
    }

    override fun next():String {
        if (!hasNext())
            throw NoSuchElementException()
        val chosenPendingLine = pendingLine
        pendingLine = null
        return chosenPendingLine!!
    }
}
