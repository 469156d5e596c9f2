/*
 * Reads each value type from a raw primitive, checks which inputs it rejects, and sends values
 * through the script environment and through a Parcel to see that they come back equal. Two
 * helpers serve the tests: read wraps a plain value as a primitive and hands it to a creator, and
 * parcelled writes a Parcelable and reads it back. Tests that make script values first evaluate
 * the Occasio.js asset with defineScriptClasses.
 */
package cynelia.com.occasio.io.types.data.individual

import android.os.Parcel
import android.os.Parcelable
import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.io.types.data.individual.font.Font
import cynelia.com.occasio.io.types.data.ui.MinimizationMode
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.region.beacon.manager.Beacon
import cynelia.com.occasio.utils.FileStore
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ValuesTest {

    /**
     * The result is cast unchecked to T, so asking for the wrong type fails with
     * ClassCastException at the caller, not here.
     */
    private fun <T> read(creator: Creator.PrimitiveCastable<*>, value: Any): T {
        @Suppress("UNCHECKED_CAST")
        return creator.withPrimitive(PrimitiveWrapper.fromObject(value)) as T
    }

    private fun <T : Parcelable> parcelled(value: T): T {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(value, 0)
        // Reading starts where the write began; without the rewind it would start past the written
        // data.
        parcel.setDataPosition(0)
        @Suppress("DEPRECATION")
        return parcel.readParcelable<T>(javaClass.classLoader)!!
    }

    private fun defineScriptClasses() {
        val environment = JavaScriptEnvironment.getInstance()
        val script = FileStore.readAsset(RuntimeEnvironment.getApplication().assets, "Occasio.js")
        // Evaluates the asset in the shared environment scope. The Location, Money and round-trip
        // tests call this before they create script values.
        environment.jsContext.evaluateString(environment.scope, script, "Occasio.js", 1, null)
    }

    @Test
    fun textNumberBoolAndEnumReadTheirPrimitives() {
        assertEquals("12", read<Text>(Text.CREATOR, 12).value)
        assertEquals(2.5, read<Number>(Number.CREATOR, 2.5).toDouble(), 0.0)
        // 16777216 is 2^24, past which a 32-bit float cannot hold every integer, so 16777217 would
        // round to it. The two staying unequal shows that Number keeps more precision than a
        // float.
        assertFalse(read<Number>(Number.CREATOR, 16777216).isEqualTo(read<Number>(Number.CREATOR, 16777217)))
        assertTrue(read<Bool>(Bool.CREATOR, true).value)
        assertEquals("open", read<Enumeration>(Enumeration.CREATOR, "open").value)
        // Bool accepts only a boolean primitive. The text "true" is the wrong primitive type, not
        // a corrupt one.
        assertThrows(IncorrectPrimitiveType::class.java) { read<Bool>(Bool.CREATOR, "true") }
    }

    @Test
    fun timesDatesAndAddressesCheckTheirText() {
        // The written form carries seconds, so "09:30" comes back as "09:30:00". Hour 25 is out of
        // range and corrupt.
        assertEquals("09:30:00", read<Time>(Time.CREATOR, "09:30").primitiveWrapper.value)
        assertThrows(CorruptPrimitive::class.java) { read<Time>(Time.CREATOR, "25:00") }
        assertEquals("2024-05-01", read<DateType>(DateType.CREATOR, "2024-05-01").primitiveWrapper.value)
        assertThrows(CorruptPrimitive::class.java) { read<DateType>(DateType.CREATOR, "1 May") }
        assertEquals("https://a.b", read<Url>(Url.CREATOR, "https://a.b").value)
        assertThrows(IncorrectPrimitiveType::class.java) { read<Website>(Website.CREATOR, 3) }
        // Distance subtracts a plain Number: 100 less 10 gives 90.
        assertEquals(90.0, read<Distance>(Distance.CREATOR, 100).subtract(Number(10)).toDouble(), 0.0)
        // TimeInterval refuses the numeral given as text; it is the wrong primitive type.
        assertThrows(IncorrectPrimitiveType::class.java) { read<TimeInterval>(TimeInterval.CREATOR, "60") }
    }

    @Test
    fun colourWritesTheFormItReads() {
        // The eight hex digits are read in the order of an Android colour int, alpha first, so the
        // int equals the literal 0xFF336699. Six digits, with no alpha, are corrupt.
        val colour = read<Colour>(Colour.CREATOR, "FF336699")
        assertEquals(0xFF336699.toInt(), colour.color)
        assertEquals(colour.color, read<Colour>(Colour.CREATOR, colour.primitiveWrapper.value).color)
        assertThrows(CorruptPrimitive::class.java) { read<Colour>(Colour.CREATOR, "336699") }
    }

    @Test
    fun locationReadsLatLonAndGoesThroughScript() {
        defineScriptClasses()
        // The text is latitude, a comma, then longitude. A single number has no longitude and is
        // corrupt.
        val location = read<Location>(Location.CREATOR, "51.5,-0.12")
        assertEquals(-0.12, location.longitude, 0.0)
        assertTrue(location.isEqualTo(Location.CREATOR.withJavaScriptValue(location.createJavaScriptValue())))
        assertThrows(CorruptPrimitive::class.java) { read<Location>(Location.CREATOR, "51.5") }
    }

    @Test
    fun moneyReadsCodeAndAmountAndSubtracts() {
        defineScriptClasses()
        val money = read<Money>(Money.CREATOR, "GBP 12.5")
        // 12.5 less 2.1 is 10.4 and 12.5 times 2 is 25.0, both compared exactly. The currency code
        // and the amount must be split by a space.
        assertEquals(10.4, money.subtract(Number(2.1)).amount, 0.0)
        assertEquals(25.0, money.multiply(Number(2)).amount, 0.0)
        assertTrue(money.isEqualTo(Money.CREATOR.withJavaScriptValue(money.createJavaScriptValue())))
        assertThrows(CorruptPrimitive::class.java) { read<Money>(Money.CREATOR, "GBP12.5") }
        // Number subtraction keeps the fraction: 3 less 2.5 gives 0.5.
        assertEquals(0.5, Number(3).subtract(Number(2.5)).toDouble(), 0.0)
    }

    @Test
    fun timeZoneAndTimestampCheckTheirInput() {
        assertEquals("Europe/London", read<TZone>(TZone.CREATOR, "Europe/London").timeZone.id)
        assertThrows(CorruptPrimitive::class.java) { read<TZone>(TZone.CREATOR, "Mars/Base") }
        val stamp = read<TStamp>(TStamp.CREATOR, "2024-05-01T10:00:00+0100")
        // The +0100 offset is applied, so the millis are those of 09:00 UTC.
        assertEquals(1714554000000L, stamp.millis)
        assertThrows(CorruptPrimitive::class.java) { read<TStamp>(TStamp.CREATOR, "May 1st") }
    }

    @Test
    fun beaconSetMatchesWithWildcards() {
        val set = read<BeaconSet>(BeaconSet.CREATOR, """{"type":"ibeacon","uuid":"F7826DA6-4FA2-4E98-8024-BC5B71E0893E","major":4}""")
        // The set names a uuid and major 4 but no minor, so minor 9 is accepted. Major 5 differs
        // and fails.
        assertTrue(set.matches(Beacon("F7826DA6-4FA2-4E98-8024-BC5B71E0893E", 4, 9)))
        assertFalse(set.matches(Beacon("F7826DA6-4FA2-4E98-8024-BC5B71E0893E", 5, 9)))
        // a scanner may report the uuid in lower case
        assertTrue(set.matches(Beacon("f7826da6-4fa2-4e98-8024-bc5b71e0893e", 4, 9)))
        // A set with no uuid cannot be built; any exception passes.
        assertThrows(Exception::class.java) { read<BeaconSet>(BeaconSet.CREATOR, """{"type":"ibeacon"}""") }
    }

    @Test
    fun regionContainsLocationsWithinARadius() {
        val region = read<Region>(Region.CREATOR, """{"regions":[{"type":"circle","radius":100,"latitude":51.5,"longitude":-0.12}]}""")
        // The radius works as metres in these numbers. 0.0005 degrees of latitude is about 56 m
        // from the centre and lies inside; 0.01 degrees is about 1.1 km and lies outside. A circle
        // without a radius is refused.
        assertTrue(region.containsLocation(Location(51.5005, -0.12)))
        assertFalse(region.containsLocation(Location(51.51, -0.12)))
        assertThrows(Exception::class.java) { read<Region>(Region.CREATOR, """{"regions":[{"type":"circle","latitude":51.5,"longitude":-0.12}]}""") }
    }

    @Test
    fun valuesGoToScriptAndBack() {
        defineScriptClasses()
        // Builds a script value from the native one, reads it back with the same creator, and
        // compares the two with isEqualTo.
        fun <T : Type.Any<T>> roundTrip(creator: Creator.Any<T>, value: T) = assertTrue(value.isEqualTo(creator.withJavaScriptValue(value.createJavaScriptValue())))
        roundTrip(Colour.CREATOR, Colour(0x80336699.toInt()))
        roundTrip(TZone.CREATOR, read<TZone>(TZone.CREATOR, "Europe/London"))
        roundTrip(TStamp.CREATOR, TStamp(1714554000000L))
        roundTrip(DateTimeType.CREATOR, DateTimeType(1714554000000L))
        roundTrip(DateType.CREATOR, DateType(2024, 4, 1))
        roundTrip(Number.CREATOR, Number(2.5))
        roundTrip(Text.CREATOR, Text("hi"))
        roundTrip(Bool.CREATOR, Bool(true))
        roundTrip(Enumeration.CREATOR, Enumeration("open"))
        // A Money script value handed to the time zone creator is rejected as an invalid
        // primitive.
        assertThrows(Creator.InvalidPrimitive::class.java) { TZone.CREATOR.withJavaScriptValue(Money("GBP", 1.0).createJavaScriptValue()) }
    }

    @Test
    fun valuesSurviveParcelling() {
        // The enum value reads back from its own primitive and survives a Parcel as the same
        // constant.
        assertEquals(MinimizationMode.ZoomOut, read<MinimizationMode>(MinimizationMode.CREATOR, MinimizationMode.ZoomOut.primitiveWrapper.value))
        assertEquals(MinimizationMode.ZoomOut, parcelled(MinimizationMode.ZoomOut))
        assertTrue(Money("EUR", 3.25).isEqualTo(parcelled(Money("EUR", 3.25))))
        assertTrue(Location(1.0, 2.0).isEqualTo(parcelled(Location(1.0, 2.0))))
        assertEquals("hi", parcelled(Text("hi")).value)
        val font = Font.CREATOR.withPrimitive(PrimitiveWrapper.String("""{"priority":[{"type":"system","class":"serif","weight":"bold"}]}""")) as Font
        assertEquals(font.resolveTypeface(), parcelled(font).resolveTypeface())
    }
}
