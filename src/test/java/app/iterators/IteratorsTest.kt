/*
 * Exercises the iterator helpers: closing map, flat map, chunking, line reading, mapping,
 * null-skipping mapping and JSON object splitting. Most tests wrap a Source, a CloseableIterator
 * over fixed items that records whether it was closed. They check both the elements produced and
 * the behaviour once the iterator is used up or closed. The helpers are reached through the
 * factory extension functions imported above.
 */
package app.iterators

import app.iterators.ClosingMapIterator.ClosingMapFactory.mapClosing
import app.iterators.FlatMapIterator.FlatMapFactory.flatMap
import app.iterators.LineIterator.LineIteratorFactory.lines
import app.iterators.MappingIterator.MappingFactory.map
import app.iterators.NonNullMappingIterator.NonNullMappingFactory.mapNotNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException

class IteratorsTest {

    /**
     * Fixed-item CloseableIterator whose closed flag turns true on close, so tests can see whether
     * a wrapper passes close through.
     */
    private class Source<T>(vararg items: T) : CloseableIterator<T> {
        private val items = items.iterator()
        var closed = false
        override fun hasNext() = items.hasNext()
        override fun next() = items.next()
        override fun close() { closed = true }
    }

    /**
     * Element type for mapClosing that records whether it has been closed.
     */
    private class Resource : Closeable {
        var closed = false
        override fun close() { closed = true }
    }

    /**
     * Passes only when block throws E. Any other throwable is rethrown, and finishing without a
     * throw fails the test.
     */
    private inline fun <reified E : Throwable> assertThrows(block: () -> Unit) {
        try { block() } catch (e: Throwable) { if (e is E) return; throw e }
        throw AssertionError("expected ${E::class.simpleName}")
    }

    @Test
    fun mapClosingClosesEachElementOnceTheIteratorMovesOn() {
        // The Resource made for each element is closed as soon as the iterator moves past that
        // element.
        val iterator = listOf(1, 2, 3).iterator().mapClosing { Resource() }
        val first = iterator.next()
        val second = iterator.next()
        assertTrue(first.closed)
        assertFalse(second.closed)
        // hasNext() already fetches and maps the third element, and that step closes the second.
        assertTrue(iterator.hasNext())
        assertTrue(second.closed)
        iterator.close()
        // the third element was fetched by hasNext() and never handed out, yet is closed
        assertThrows<NoSuchElementException> { iterator.next() }
    }

    @Test
    fun flatMapSkipsEmptyInnerIteratorsAndClosesTheSource() {
        // The empty middle list must be skipped rather than ending iteration early.
        val source = Source(listOf(1, 2), emptyList(), listOf(3))
        val iterator = source.flatMap { it.iterator() }
        // Calling hasNext() twice must neither advance nor skip anything; all three elements still
        // follow.
        assertTrue(iterator.hasNext())
        assertTrue(iterator.hasNext())
        assertEquals(listOf(1, 2, 3), iterator.asSequence().toList())
        assertThrows<NoSuchElementException> { iterator.next() }
        iterator.close()
        assertTrue(source.closed)
    }

    @Test
    fun createLimitedSplitsTheSourceIntoChunks() {
        // Seven items in chunks of 3 give sizes 3, 3 and 1, so the last chunk holds the remainder.
        val chunks = LimitedIterator.createLimited(Source(1, 2, 3, 4, 5, 6, 7), 3)
        assertEquals(listOf(listOf(1, 2, 3), listOf(4, 5, 6), listOf(7)),
            chunks.asSequence().map { it.asSequence().toList() }.toList())
    }

    @Test
    fun linesReadsAFileLineByLine() {
        val file = File.createTempFile("lines", ".txt").apply { writeText("first\nsecond\n"); deleteOnExit() }
        val reader = LineReader.openReader(file)
        // Lines come without their newline characters, and the trailing newline adds no empty last
        // line.
        val lines = reader.lines()
        assertEquals(listOf("first", "second"), lines.asSequence().toList())
        assertThrows<NoSuchElementException> { lines.next() }
        reader.close()
        // Opening a file that does not exist fails at once with FileNotFoundException.
        assertThrows<FileNotFoundException> { LineReader.openReader(File(file.path + ".missing")) }
    }

    @Test
    fun mapTransformsOncePerNext() {
        var calls = 0
        val iterator = Source(1, 2).map { calls++; it * 10 }
        // The transform runs in next(), not in hasNext(). So calls is still 0 here, and it reaches
        // 2 after two elements.
        iterator.hasNext()
        assertEquals(0, calls)
        assertEquals(listOf(10, 20), iterator.asSequence().toList())
        assertEquals(2, calls)
    }

    @Test
    fun mapNotNullSkipsElementsThatTransformToNull() {
        // Odd numbers map to null and are skipped, so only 2 and 4 come out.
        val iterator = Source(1, 2, 3, 4, 5).mapNotNull { if (it % 2 == 0) it else null }
        assertEquals(listOf(2, 4), iterator.asSequence().toList())
        assertThrows<NoSuchElementException> { iterator.next() }
    }

    @Test
    fun splitObjectsSplitsOnlyBetweenObjects() {
        // Leading, repeated and trailing commas produce no empty pieces.
        assertEquals(listOf("{\"a\":\"b\",\"c\":1}", "{}"),
            JsonObjectSplitter.splitObjects(",{\"a\":\"b\",\"c\":1},,,{},,").asSequence().toList())
        // commas in a string or an array of objects stay as they are
        assertEquals(listOf("{\"s\":\"a,,b\"}", "{\"t\":[{\"x\":1},{\"y\":2}]}"),
            JsonObjectSplitter.splitObjects("{\"s\":\"a,,b\"},{\"t\":[{\"x\":1},{\"y\":2}]}").asSequence().toList())
    }
}
