/*
 * Checks that Location.distanceTo gives surface distance in metres: one degree of latitude comes
 * to about 111 km.
 */
package cynelia.com.occasio.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class LocationTest {

    @Test
    fun distanceIsAlongTheEarthsSurfaceInMetres() {
        val here = Location(0, 51.0, 0.0, null)
        assertEquals(111_195.0, here.distanceTo(Location(0, 52.0, 0.0, 5f)), 500.0)
        assertEquals(0.0, here.distanceTo(here), 0.0)
    }
}
