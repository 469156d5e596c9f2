/*
 * Checks DataItem, one piece of a tokens node. It covers which type strings pass validation, and
 * that type, data and name survive a write to and read from a Parcel.
 */
package cynelia.com.occasio.scream.nodes.node_members

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataItemTest {

    @Test
    fun onlyStringAndTokenItemsAreValid() {
        // The constructor takes type, data and name in that order; string and token types
        // validate, while any other type or a null one does not.
        assertTrue(DataItem("string", "Hi", null).validate())
        assertTrue(DataItem("token", null, "name").validate())
        assertFalse(DataItem("number", "1", null).validate())
        assertFalse(DataItem(null, null, null).validate())
    }

    @Test
    fun itemSurvivesAParcel() {
        val parcel = Parcel.obtain()
        DataItem("token", null, "user").writeToParcel(parcel, 0)
        // Rewinding to 0 lets createFromParcel read from the start of what writeToParcel wrote.
        parcel.setDataPosition(0)
        val copy = DataItem.CREATOR.createFromParcel(parcel)
        assertEquals(listOf("token", null, "user"), listOf(copy.type, copy.data, copy.name))
        // A token item reports isStringType as false.
        assertFalse(copy.isStringType)
        parcel.recycle()
    }
}
