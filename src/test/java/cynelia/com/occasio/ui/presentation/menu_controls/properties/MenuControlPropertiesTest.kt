/*
 * Robolectric tests of the enums read as menu control properties. Each value's own primitive maps
 * back to that value, and unknown strings fall back to a default. Non-string primitives are
 * rejected, values survive a Parcel, and isGreaterThan compares two values.
 */
package cynelia.com.occasio.ui.presentation.menu_controls.properties

import android.os.Parcel
import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuControlPropertiesTest {

    @Test
    fun displayModesReadTheirOwnStringsAndFallBackToAutomatic() {
        DisplayMode.values().forEach { assertSame(it, DisplayMode.CREATOR.withPrimitive(it.primitiveWrapper)) }
        // An unmatched string such as "Title" falls back to Automatic instead of raising an error.
        assertSame(DisplayMode.Automatic, DisplayMode.CREATOR.withPrimitive(PrimitiveWrapper.String("Title")))
    }

    @Test
    fun positionsReadTheirOwnStringsAndFallBackToAutomatic() {
        Position.values().forEach { assertSame(it, Position.CREATOR.withPrimitive(it.primitiveWrapper)) }
        assertSame(Position.Automatic, Position.CREATOR.withPrimitive(PrimitiveWrapper.String("middle")))
    }

    @Test
    fun systemClassesReadTheirOwnStringsAndFallBackToNone() {
        SystemClass.values().forEach { assertSame(it, SystemClass.CREATOR.withPrimitive(it.primitiveWrapper)) }
        assertSame(SystemClass.None, SystemClass.CREATOR.withPrimitive(PrimitiveWrapper.String("Done")))
    }

    @Test(expected = IncorrectPrimitiveType::class)
    fun nonStringPrimitiveIsRejected() {
        // A number primitive throws IncorrectPrimitiveType.
        SystemClass.CREATOR.withPrimitive(PrimitiveWrapper.Number(1))
    }

    @Test
    fun valueSurvivesAParcelAndOrdersByDeclaration() {
        val parcel = Parcel.obtain()
        DisplayMode.Icon.writeToParcel(parcel, 0)
        // Rewinds the parcel so that reading starts at the written value.
        parcel.setDataPosition(0)
        assertEquals(DisplayMode.Icon, DisplayMode.CREATOR.createFromParcel(parcel))
        parcel.recycle()
        // isGreaterThan must rank Close above Done.
        assertEquals(true, SystemClass.Close.isGreaterThan(SystemClass.Done))
    }
}
