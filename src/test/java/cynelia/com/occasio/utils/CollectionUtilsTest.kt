/*
 * Pins down CollectionUtils' map merge, map intersection and list comparison. The resolver used
 * adds the two values, counting a missing or null value as zero.
 */
package cynelia.com.occasio.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CollectionUtilsTest {

    private val sum = object : CollectionUtils.ConflictResolver<Int> {
        override fun resolve(valueInA: Int?, valueInB: Int?) = (valueInA ?: 0) + (valueInB ?: 0)
    }

    @Test
    fun mergeKeepsEveryKeyAndResolvesOnlyConflicts() {
        // Only "b" is in both maps, so only "b" goes through the resolver: 2 + 10 = 12. "n" has no
        // counterpart, so it keeps its null value.
        val merged = CollectionUtils.mergeMaps(mapOf("a" to 1, "b" to 2, "n" to null), mapOf("b" to 10, "c" to 3), sum)
        assertEquals(mapOf("a" to 1, "b" to 12, "c" to 3, "n" to null), merged)
    }

    @Test
    fun intersectKeepsOnlySharedKeys() {
        // Keys found in only one map are dropped; the shared "b" resolves to 12.
        assertEquals(mapOf("b" to 12), CollectionUtils.intersectMaps(mapOf("a" to 1, "b" to 2), mapOf("b" to 10, "c" to 3), sum))
    }

    @Test
    fun sameElementsMeansSameOrderAndLength() {
        assertTrue(CollectionUtils.haveSameElements(listOf(1, 2), listOf(1, 2)))
        // The same elements in another order count as different, as does a shorter list.
        assertFalse(CollectionUtils.haveSameElements(listOf(1, 2), listOf(2, 1)))
        assertFalse(CollectionUtils.haveSameElements(listOf(1, 2), listOf(1)))
    }
}
