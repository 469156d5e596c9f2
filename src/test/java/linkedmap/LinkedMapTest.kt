/*
 * Checks LinkedMap and IndexedLinkedMap: put keeps an existing value, iteration follows insertion
 * order in both directions, equality depends on order while hash codes don't, and iterators skip
 * entries removed after they were made.
 */
package linkedmap

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LinkedMapTest {

    /**
     * Puts each key with its position as value, so of("b", "a") maps b to 0 and a to 1. apply
     * returns the receiver's own type, so an IndexedLinkedMap keeps its extra methods.
     */
    private fun <M : LinkedMap<String, Int>> M.of(vararg keys: String) = apply { keys.forEachIndexed { i, k -> put(k, i) } }
    private fun Iterator<Map.Entry<String, Int>>.keys() = asSequence().map { it.key }.toList()

    @Test
    fun putKeepsTheFirstValueAndTheInsertionOrder() {
        val map = LinkedMap<String, Int>().of("b", "a")
        // Putting an existing key returns the kept value 0 and doesn't store 9, and b stays first
        // in the order.
        assertEquals(0, map.put("b", 9))
        assertEquals("[b=0, a=1]", map.toString())
        assertEquals(2, map.size())
        assertEquals(listOf("a", "b"), map.descendingIterator().keys())
    }

    @Test
    fun equalityDependsOnOrder() {
        assertEquals(LinkedMap<String, Int>().of("a", "b"), LinkedMap<String, Int>().of("a", "b"))
        val swapped = LinkedMap<String, Int>().apply { put("b", 1); put("a", 0) }
        assertNotEquals(LinkedMap<String, Int>().of("a", "b"), swapped)
        // The hash codes match even though equals fails, so hashing ignores order.
        assertEquals(LinkedMap<String, Int>().of("a", "b").hashCode(), swapped.hashCode())
    }

    @Test
    fun iteratorMovesPastRemovedEntries() {
        val map = LinkedMap<String, Int>().of("a", "b", "c", "d")
        val iterator = map.iterator()
        assertEquals("a", iterator.next().key)
        assertEquals(1, map.remove("b"))
        assertEquals(3, map.remove("d"))
        map.put("e", 4)
        // The iterator was made when the map held a to d. b and d are gone by now and e was
        // appended later, yet it yields only c: entries added after it was made are not visited.
        assertEquals(listOf("c"), iterator.keys())
        val descending = map.descendingIterator()
        map.remove("e")
        assertEquals(listOf("c", "a"), descending.keys())
        assertNull(map.remove("x"))
        // This iterator has returned a. Removing c, the only entry after a, must make hasNext
        // false rather than return the removed entry.
        val atLast = map.iterator().apply { next() }
        map.remove("c")
        assertFalse(atLast.hasNext())
    }

    @Test
    fun indexedMapFindsEntriesAndThePreviousOne() {
        val map = IndexedLinkedMap<String, Int>().of("a", "b", "c")
        // getEntry returns the entry before the given key, so b gives a. After b is removed, c's
        // previous entry becomes a and b gives null.
        assertEquals("a", map.getEntry("b").key)
        assertEquals(1, map.put("b", 7))
        map.remove("b")
        assertFalse(map.contains("b"))
        assertNull(map.getEntry("b"))
        assertEquals("a", map.getEntry("c").key)
        assertEquals("[a=0, c=2]", map.toString())
    }
}
