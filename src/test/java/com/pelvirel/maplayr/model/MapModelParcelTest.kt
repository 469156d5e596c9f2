/*
 * Checks parsing and Parcel round trips for map model values: localizable strings, hour-of-day and
 * calendar sources, terrain ids and vectors. Each test compares a copy rebuilt by roundTrip with
 * the value it started from.
 */
package com.pelvirel.maplayr.model

import android.os.Parcel
import android.os.Parcelable
import com.pelvirel.maplayr.model.geometry.mapvector.MapVector2
import com.pelvirel.maplayr.model.map.Localizable
import com.pelvirel.maplayr.model.opengl.colortransformation.CalendarSource
import com.pelvirel.maplayr.model.opengl.colortransformation.HourOfTheDaySource
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class MapModelParcelTest {

    /**
     * Writes the value and rewinds to position 0 so the creator reads from the start, then
     * recycles the parcel once the copy is built.
     */
    private fun <T> roundTrip(value: Parcelable, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun localizableIsAnObjectOfLanguagesOrAPlainString() {
        val json = JSONObject("""{"name":{"en":"Lake","de":"See"},"code":"L1"}""")
        // An object under the key parses as Localized with one entry per language, while a plain
        // string parses as Unlocalized.
        val localized = Localizable.parse(json, "name")
        assertEquals(Localizable.Localized(mutableMapOf("en" to "Lake", "de" to "See")), localized)
        assertEquals(Localizable.Unlocalized("L1"), Localizable.parse(json, "code"))
        assertEquals(localized, roundTrip(localized, Localizable.Localized.CREATOR))
        try {
            // A missing key throws JSONException instead of giving null.
            Localizable.parse(json, "missing")
            fail()
        } catch (expected: JSONException) {
        }
    }

    @Test
    fun hourOfTheDayIsFractionalAndSurvivesAParcel() {
        // The time 14:30:36 is 14 + 30/60 + 36/3600 = 14.51 hours.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { set(2024, 5, 1, 14, 30, 36) }
        val source = HourOfTheDaySource.System(CalendarSource.Fixed(calendar))
        assertEquals(14.51f, source(), 0.0001f)
        assertEquals(14.51f, roundTrip(source, HourOfTheDaySource.System.CREATOR)(), 0.0001f)
    }

    @Test
    fun systemCalendarKeepsItsTimeZoneThroughAParcel() {
        val copy = roundTrip(CalendarSource.System(TimeZone.getTimeZone("Asia/Tokyo")), CalendarSource.System.CREATOR)
        // The copy reports the same zone id, so the zone is carried by name.
        assertEquals("Asia/Tokyo", copy().timeZone.id)
    }

    @Test
    fun terrainIdsAndVectorsSurviveAParcel() {
        assertEquals(TerrainId.Auxiliary("night"), roundTrip(TerrainId.Auxiliary("night"), TerrainId.Auxiliary.CREATOR))
        // Default comes back as the very same instance, checked with assertSame, not as an equal
        // copy.
        assertSame(TerrainId.Default, roundTrip(TerrainId.Default, TerrainId.Default.CREATOR))
        assertEquals(MapVector2(1.5, -2.0), roundTrip(MapVector2(1.5, -2.0), MapVector2.CREATOR))
    }
}
