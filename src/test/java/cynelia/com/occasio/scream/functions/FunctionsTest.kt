/*
 * Evaluates function nodes parsed from JSON against one fixed VariableScope. It checks their
 * results, including null for unknown names, missing or wrongly typed arguments, and values that
 * do not parse. It also covers a closure surviving a Parcel, schedules read from JSON, and
 * functions that register updatables so that callers learn of live data, location and media
 * changes. call() turns plain names into variable nodes, so most arguments below are keys of the
 * scope.
 */
package cynelia.com.occasio.scream.functions

import android.os.Parcel
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.DateTimeRange
import cynelia.com.occasio.io.types.data.individual.Distance
import cynelia.com.occasio.io.types.data.individual.Enumeration
import cynelia.com.occasio.io.types.data.individual.Location
import cynelia.com.occasio.io.types.data.individual.Money
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.io.types.data.individual.Path
import cynelia.com.occasio.io.types.data.individual.Region
import cynelia.com.occasio.io.types.data.individual.TStamp
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.TimeInterval
import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.scream.functions.interfaces.ScreamFunctionFactory
import cynelia.com.occasio.scream.functions.location.UserLocation
import cynelia.com.occasio.scream.nodes.Node
import cynelia.com.occasio.scream.nodes.NodeParser
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.update_notifications.UpdatablesSet
import cynelia.com.occasio.utils.LocationManager
import cynelia.com.occasio.utils.LocationReporter
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.TimeZone
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FunctionsTest {

    /**
     * A circle of radius 200 centred on the same point as "here"; "there" lies 0.001 degrees north
     * of it, inside the circle.
     */
    private val region = Region.CREATOR.withPrimitive(PrimitiveWrapper.String(
        """{"regions":[{"type":"circle","radius":200,"latitude":51.5,"longitude":-0.12}]}""")) as Region

    private val scope = VariableScope(null, mapOf<String, Type.Any<*>?>(
        "seven" to Number(7), "three" to Number(3), "half" to Number(2.5), "up" to Enumeration("up"),
        "gbp" to Money("GBP", 12.345), "gbp2" to Money("GBP", 1.0),
        "gbps" to StaticGenericCollection(Money("GBP", 2.0), Money("GBP", 3.0)),
        "here" to Location(51.5, -0.12), "there" to Location(51.501, -0.12), "region" to region,
        "path" to Path(Distance(110.0)), "text" to Text("x")))

    private fun node(json: String): Node<*> = NodeParser.parse(JSONObject(json)).construct()

    private fun call(name: String, vararg args: String): Type.Any<*>? {
        // An argument starting with { or a digit goes in as raw JSON; any other argument becomes a
        // variable node named by it.
        val arguments = args.joinToString(",") { if (it.startsWith("{") || it.first().isDigit()) it else """{"node":"variable","name":"$it"}""" }
        return node("""{"node":"function","name":"$name","args":[$arguments]}""").value(scope, UpdatablesSet())
    }

    /**
     * Numeric results are read through java.lang.Number, whichever wrapper holds them.
     */
    private fun number(value: Type.Any<*>?) = (value as java.lang.Number).doubleValue()

    @Test
    fun arithmeticFunctions() {
        // 7 mod 3 = 1; 2.5 rounds to 3 both with "up" and with no mode.
        assertEquals(1.0, number(call("modulo", "seven", "three")), 0.0)
        assertEquals(3.0, number(call("round", "half", "up")), 0.0)
        assertEquals(3.0, number(call("round", "half")), 0.0)
        // A text argument or a missing second argument gives null, not an error.
        assertNull(call("modulo", "text", "three"))
        assertNull(call("modulo", "seven"))
    }

    @Test
    fun moneyFunctions() {
        // 12.345 rounds to 12.35 with or without "up".
        assertEquals(12.35, (call("moneyRound", "gbp") as Money).amount, 1e-9)
        assertEquals(12.35, (call("moneyRound", "gbp", "up") as Money).amount, 1e-9)
        // Collections are added member by member: 12.345 + 2 + 3 + 1 = 18.345.
        assertEquals(18.345, (call("moneySum", "gbp", "gbps", "gbp2") as Money).amount, 1e-9)
        assertNull(call("moneySum", "text"))
        // moneyValue gives the bare amount; an unknown variable gives null.
        assertEquals(12.345, number(call("moneyValue", "gbp")), 0.0)
        assertNull(call("moneyValue", "nothing"))
    }

    @Test
    fun locationAndPathFunctions() {
        // The two points are 0.001 degrees of latitude apart, about 111.3, within a tolerance of
        // 0.5.
        assertEquals(111.3, number(call("distanceBetween", "here", "there")), 0.5)
        assertTrue((call("locationInRegion", "there", "region") as Bool).value)
        assertEquals(110.0, number(call("pathDistance", "path")), 0.0)
        // 110 of distance takes 100 of time, a pace of 1.1.
        assertEquals(100.0, number(call("pathTravelTime", "path") as TimeInterval), 1e-4)
        // A location is not a path, so the result is null.
        assertNull(call("pathDistance", "here"))
    }

    @Test
    fun unknownNamesAndBadArgumentsGiveNull() {
        assertNull(call("noSuchFunction", "seven"))
        // The unreadable middle argument stays in place as null instead of moving "three" up.
        assertNull(call("modulo", "seven", "5", "three"))
    }

    @Test
    fun closureCalledThroughAnExpressionSurvivesParcelling() {
        // A nameless function node calls its expr, a closure that returns its one argument v, with
        // seven.
        val function = node("""{"node":"function","args":[{"node":"variable","name":"seven"}],
            "expr":{"node":"closure","args":["v"],"expr":{"node":"variable","name":"v"}}}""")
        val parcel = Parcel.obtain()
        parcel.writeParcelable(function, 0)
        // Rewinds before reading; the copy is read back with the test's class loader.
        parcel.setDataPosition(0)
        @Suppress("DEPRECATION")
        val copy = parcel.readParcelable<Node<*>>(javaClass.classLoader)!!
        // The copy still evaluates to 7, so both the closure and its argument were written out.
        assertEquals(7.0, number(copy.value(scope, UpdatablesSet())), 0.0)
    }

    @Test
    fun liveDataFunctionsReadTheRefreshStateAndFollowIt() {
        val updatables = UpdatablesSet()
        // Both live data functions add LiveDataUpdate to the updatables; in this state loading is
        // false and updated is null.
        val loading = node("""{"node":"function","name":"liveDataLoading","args":[]}""").value(scope, updatables)
        assertEquals(false, (loading as Bool).value)
        assertNull(node("""{"node":"function","name":"liveDataUpdated","args":[]}""").value(scope, updatables))
        assertTrue(updatables.contains(cynelia.com.occasio.scream.schema.LiveDataUpdate.getInstance()))
    }

    private fun literal(type: String, data: Any) = JSONObject().put("node", "literal").put("type", type).put("data", data).toString()

    @Test
    fun nextRangeOfAScheduleReadFromItsJson() {
        // Fixes the default zone so that range starts print in UTC, like the expected strings.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Ranges start at 09:00 each day from the offset and last 8 hours, ending at 17:00.
        val daily = literal("Schedule", """{"type":"period","offset_date":"2024-05-01T09:00:00Z","period_length":{"day":1},"range_length":{"hour":8}}""")
        val noon = literal("DateTime", "2024-05-03T12:00:00Z")
        fun next(schedule: String, upcoming: Boolean) =
            (call("nextDateTimeRangeInSchedule", schedule, noon, literal("Boolean", upcoming)) as DateTimeRange?)?.start?.toString()
        // At noon the current day's range is under way: upcoming true returns that range, false
        // returns the next day's.
        assertEquals("2024-05-03T09:00:00Z", next(daily, true))
        assertEquals("2024-05-04T09:00:00Z", next(daily, false))
        // A limit from the start with offset 1 and limit 1 skips the first range of the union and
        // keeps the second, 22:00 to 23:00.
        val limited = literal("Schedule", """{"type":"limit","direction":"start","offset":1,"limit":1,"schedule":{"type":"union","children":[
            {"type":"range","start":"2024-05-03T20:00:00Z","end":"2024-05-03T21:00:00Z"},{"type":"range","start":"2024-05-03T22:00:00Z","end":"2024-05-03T23:00:00Z"}]}}""")
        assertEquals("2024-05-03T22:00:00Z", next(limited, true))
        // A range that ends before it starts, or an unknown type, is no schedule.
        assertNull(next(literal("Schedule", """{"type":"range","start":"2024-05-03T21:00:00Z","end":"2024-05-03T20:00:00Z"}"""), true))
        assertNull(next(literal("Schedule", """{"type":"weekly"}"""), true))
    }

    @Test
    fun locationFunctionsFollowTheLocationServices() {
        val reported = TStamp(1_000L)
        LocationReporter.getInstance().latestReported = reported
        val updatables = UpdatablesSet()
        // The function returns the reporter's latest timestamp and adds exactly one updatable,
        // whose manager the reporter notifies.
        assertEquals(reported, node("""{"node":"function","name":"latestReportedLocationTimestamp","args":[]}""").value(scope, updatables))
        var told = false
        val observer = object : cynelia.com.occasio.update_notifications.Observer() { override fun update() { told = true } }
        updatables.single().updateManager.add(observer)
        // Notifying the reporter reaches the observer added through that updatable.
        LocationReporter.getInstance().updateManager.notifyUpdate()
        assertTrue(told)
        // A map reads the user's location with high accuracy, anything else with balanced accuracy.
        assertTrue(ScreamFunctionFactory.getFunction("userLocation", true) is UserLocation.HighAccuracy)
        assertTrue(ScreamFunctionFactory.getFunction("userLocation", false) is UserLocation.Balanced)
        LocationManager.getInstance().setLocation(cynelia.com.occasio.utils.Location(0, 51.5, -0.12, null))
        val json = JSONObject("""{"node":"function","name":"userLocation","args":[]}""")
        // Reads back the location that was just set in LocationManager.
        val here = NodeParser.parseNode(json, true).construct().value(scope, UpdatablesSet()) as Location
        assertEquals(51.5, here.latitude, 0.0)
    }

    @Test
    fun environmentFunctions() {
        val updatables = UpdatablesSet()
        // The app bundles no data, so there is no version.
        assertNull(node("""{"node":"function","name":"bundledDataVersion","args":[]}""").value(scope, updatables))
        // Evaluating it registers MediaLoader.Updatables even though the result is null.
        assertTrue(updatables.contains(storage.MediaLoader.Updatables))
        val preferences = cynelia.com.occasio.api.ApiConfig.preferences()
        preferences.edit().putString("installation_token", "0B2E4F6A-1C3D-4E5F-8A9B-0C1D2E3F4A5B").commit()
        // The stored token comes back lower-cased; a value that is not a UUID gives null.
        assertEquals("0b2e4f6a-1c3d-4e5f-8a9b-0c1d2e3f4a5b", (call("installationToken") as Text).value)
        preferences.edit().putString("installation_token", "not-a-uuid").commit()
        assertNull(call("installationToken"))
    }
}
