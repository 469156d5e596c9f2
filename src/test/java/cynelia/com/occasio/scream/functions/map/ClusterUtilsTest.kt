/*
 * Tests ClusterUtils.performClustering on a few pins. Two closures turn each pin into a MapPoint
 * and a level, and each test checks the clusters' element order, centre point and level.
 */
package cynelia.com.occasio.scream.functions.map

import com.pelvirel.maplayr.model.coordinate.MapPoint
import org.junit.Assert.assertEquals
import org.junit.Test

class ClusterUtilsTest {

    /**
     * A test element: name identifies it in the assertions, x and y become its MapPoint, and level
     * is what the level closure returns, possibly null.
     */
    private class Pin(val name: String, val x: Double, val y: Double, val level: String?)

    /**
     * Passes the pins in argument order with the distance limit, a closure building a MapPoint
     * from x and y, and a closure returning the pin's level.
     */
    private fun cluster(distance: Double, vararg pins: Pin) = ClusterUtils.performClustering(pins.toList(), distance,
        object : ClusterUtils.CheckedExceptionClosure<Pin, MapPoint> { override fun invoke(input: Pin) = MapPoint(input.x, input.y) },
        object : ClusterUtils.CheckedExceptionClosure<Pin, String?> { override fun invoke(input: Pin) = input.level })

    @Test
    fun busiestElementSeedsItsClusterAtTheMeanPoint() {
        // With distance 2.5, b at (2,0) is 2 from both a and d, while c at (1,3) is about 3.16
        // from b; the mean of a, b and d is (2,0).
        val clusters = cluster(2.5, Pin("a", 0.0, 0.0, "g"), Pin("b", 2.0, 0.0, "g"), Pin("c", 1.0, 3.0, "g"), Pin("d", 4.0, 0.0, "g"))
        // b has two neighbours (a and d), so it seeds; c is too far from b and stays alone
        assertEquals(listOf(listOf("b", "a", "d"), listOf("c")), clusters.map { c -> c.elements.map { it.name } })
        assertEquals(2.0, clusters[0].point.x, 1e-9)
        assertEquals(0.0, clusters[0].point.y, 1e-9)
        assertEquals("g", clusters[0].levelId)
    }

    @Test
    fun elementsOnOtherLevelsNeverJoin() {
        // All three lie within 10 of each other, but their levels "1", "2" and null differ, so
        // each ends in its own cluster.
        val clusters = cluster(10.0, Pin("a", 0.0, 0.0, "1"), Pin("b", 0.0, 1.0, "2"), Pin("c", 0.0, 2.0, null))
        assertEquals(3, clusters.size)
    }
}
