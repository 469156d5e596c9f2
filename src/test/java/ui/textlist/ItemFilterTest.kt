package ui.textlist

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemFilterTest {

    @Test
    fun chosenItemShowsItsText() {
        val item = TextItem("iDEAL")
        val filter = ItemFilter(listOf(item))
        assertEquals("iDEAL", filter.convertResultToString(item))
        assertEquals("", filter.convertResultToString(null))
    }
}
