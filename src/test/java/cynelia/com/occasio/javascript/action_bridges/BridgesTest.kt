/*
 * Drives each bridge through Occasio.bridge(type, properties) in script and checks the script
 * value it returns or the state it changes. The bridges covered are configuration and localized
 * reads, the user data collection flag, member lookup on records and on built objects, location,
 * object_variable_set, an error thrown into a script's catch, and http against ApiStandIn. Tests
 * share singletons: BaseOccasioApplication.schema, the JavaScriptEnvironment scope,
 * LocationManager and the objects registered by id. Values put into them stay visible to later
 * script calls.
 */
package cynelia.com.occasio.javascript.action_bridges

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.api.ApiStandIn
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.javascript.evaluate
import cynelia.com.occasio.scream.schema.Record
import cynelia.com.occasio.scream.schema.RecordIdentifier
import cynelia.com.occasio.scream.schema.collections.UserRecordCollection
import cynelia.com.occasio.ui.presentation.ObjectDefinitionFactory
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.utils.Location
import cynelia.com.occasio.utils.LocationManager
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.ScriptableObject
import org.robolectric.RobolectricTestRunner

/** The bridges called from script by their type, as the app's scripts call them. */
@RunWith(RobolectricTestRunner::class)
class BridgesTest {
    /**
     * properties is spliced in as raw script source, so callers pass an object literal that may
     * name script globals such as note. Only type is quoted.
     */
    private fun bridge(type: String, properties: String) = evaluate("Occasio.bridge('$type', $properties)")

    @Test
    fun configurationAndLocalizedReadTheAppDefinition() {
        // configuration returns the definition's value for key. A missing key, or no key at all,
        // gives null rather than throwing.
        assertEquals("local", bridge("configuration", "{key: 'api_environment'}").asString())
        assertNull(bridge("configuration", "{key: 'missing'}").asJavaScriptValue())
        assertNull(bridge("configuration", "{}").asJavaScriptValue())
        assertEquals("Sample Resort", bridge("localized", "{key: 'home_title'}").asString())
        // Passing tokens here gives the same text as the call without them.
        assertEquals("Sample Resort", bridge("localized", "{key: 'home_title', tokens: {count: 1200, name: 'x'}}").asString())
        // A key the definition lacks falls back to the app's string resource, else gives null.
        assertEquals("Occasio", bridge("localized", "{key: 'app_name'}").asString())
        assertNull(bridge("localized", "{key: 'missing'}").asJavaScriptValue())
        // An empty tokens object doesn't change the null result for a missing key.
        assertNull(bridge("localized", "{key: 'missing', tokens: {}}").asJavaScriptValue())
    }

    @Test
    fun userDataCollectionIsSetAndRead() {
        // In a fresh app the flag reads false.
        assertEquals(false, bridge("user_data_collection", "{action: 'get'}").asBoolean())
        bridge("user_data_collection", "{action: 'set', enabled: true}")
        // A set without enabled comes after the true one, and get still reads true afterwards.
        bridge("user_data_collection", "{action: 'set'}")
        assertEquals(true, bridge("user_data_collection", "{action: 'get'}").asBoolean())
        // An action other than get or set gives null.
        assertNull(bridge("user_data_collection", "{action: 'toggle'}").asJavaScriptValue())
    }

    @Test
    fun memberLookupReadsARecordsMember() {
        // A note the user keeps: saved with its collection, then read back as the app does at start.
        val notes = BaseOccasioApplication.schema.getCollection("notes") as UserRecordCollection
        // The record is identified as a user record, with _id 7 and a single title member.
        val record = Record.fromJson(notes.entity, RecordIdentifier.Source.User, JSONObject("{\"_id\": 7, \"title\": \"Bring water\"}"))
        notes.addAll(listOf(record))
        // loadUserData runs after addAll, so the saved record is part of the loaded data before
        // the lookup runs.
        BaseOccasioApplication.schema.loadUserData()
        // The record's script value becomes the global note, which the bridge properties below
        // refer to by name.
        ScriptableObject.putProperty(JavaScriptEnvironment.getInstance().scope, "note", record.createJavaScriptValue().asJavaScriptValue())
        assertEquals("Bring water", bridge("member_lookup", "{object: note, type: 'Record', member: 'title'}").asString())
        // A member looked up on a Text value gives null, and so does an unknown type name such as
        // 'Nothing'.
        assertNull(bridge("member_lookup", "{object: 'x', type: 'Text', member: 'title'}").asJavaScriptValue())
        assertNull(bridge("member_lookup", "{object: note, type: 'Nothing', member: 'title'}").asJavaScriptValue())
    }

    @Test
    fun locationGivesThePointAndItsAccuracy() {
        // No location has been set yet, and the bridge gives null.
        assertNull(bridge("location", "{action: 'where'}").asJavaScriptValue())
        // The point is latitude 51.5 and longitude -0.12, with accuracy 8f. Script prints that
        // accuracy as 8 because a whole number has no decimals there.
        LocationManager.getInstance().setLocation(Location(0, 51.5, -0.12, 8f))
        // The result holds location.latitude and location.longitude, with accuracy beside location
        // rather than inside it.
        assertEquals("51.5 -0.12 8", evaluate("var r = Occasio.bridge('location', {action: 'Location'});" +
            " r.location.latitude + ' ' + r.location.longitude + ' ' + r.accuracy").asString())
    }

    @Test
    fun scriptsSetAndReadObjectsMembersByTheirId() {
        // init is given a fresh VariableScope and ViewContext, and !! fails the test if it returns
        // null.
        fun build(json: String) = ObjectDefinitionFactory.createObjectDefinition(JSONObject(json)).init(VariableScope(), ViewContext())!!
        build("""{"id": 40, "type": "text_field", "properties": {}}""")
        // Built again (a screen shown again, a row): scripts reach the one built last.
        val field = build("""{"id": 40, "type": "text_field", "properties": {}}""")
        // The switch's initial_value true is read back below both by script and as Bool(true).
        val switch = build("""{"id": 41, "type": "switch", "properties": {"initial_value": true}}""")
        // Object 40 resolves to the field built second, the one built last with that id.
        bridge("object_variable_set", "{object: 40, member: 'Text', value: 'typed'}")
        // An unknown member and a non-numeric object are both ignored without an error; the field
        // keeps 'typed'.
        bridge("object_variable_set", "{object: 40, member: 'Missing', value: 'x'}")
        bridge("object_variable_set", "{object: 'not a reference', member: 'Text', value: 'x'}")
        assertEquals(Text("typed"), field.getProperty("Text").getOptionalValue(DefaultUpdatables.INSTANCE))
        // Type 'Object' makes member_lookup resolve object as a built object's id.
        fun lookup(id: Int, member: String) = bridge("member_lookup", "{object: $id, type: 'Object', member: '$member'}")
        assertEquals("typed", lookup(40, "Text").asString())
        assertEquals(true, lookup(41, "Value").asBoolean())
        assertNull(lookup(41, "Missing").asJavaScriptValue())
        // An id that was never built, such as 99, gives null.
        assertNull(lookup(99, "Text").asJavaScriptValue())
        assertEquals(Bool(true), switch.getProperty("Value").getOptionalValue(DefaultUpdatables.INSTANCE))
    }

    @Test
    fun aBridgesErrorReachesTheScriptsCatch() {
        // map_zoom without a view: the bridge's InvalidPrimitive is thrown to the script.
        assertTrue(evaluate("try { Occasio.bridge('map_zoom', {mode: 'route'}); 'went on' } catch (e) { e.message }")
            .asString()!!.contains("InvalidPrimitive"))
    }

    @Test
    fun httpHandsTheJsonAnswerOrTheErrorToScript() {
        ApiStandIn.start()
        try {
            // The request helper posts a form body and expects JSON back. successHandler records
            // json.id; errorHandler records statusCode and body. Both set the global answer later,
            // so each check waits with ApiStandIn.await.
            evaluate("var answer = null; function request(path, body) { Occasio.bridge('http', {method: 'post', url: '${ApiStandIn.url}' + path," +
                " type: 'json', headers: {'Content-Type': 'application/x-www-form-urlencoded'}, body: body," +
                " successHandler: function (json) { answer = 'id ' + json.id; }," +
                " errorHandler: function (e) { answer = 'error ' + e.statusCode + ' ' + e.body; }}); }")
            evaluate("request('_stub/notifications', 'content=hello')")
            assertEquals("id 1", ApiStandIn.await { evaluate("answer").asString() })
            assertEquals("hello", ApiStandIn.call("_stub/state").getJSONObject("notifications").getJSONObject("1").getString("content"))
            // a body goes without a content-type too, and a post without a body sends an empty one
            evaluate("answer = null; Occasio.bridge('http', {method: 'post', url: '${ApiStandIn.url}_stub/notifications', type: 'json'," +
                " body: 'content=bye', successHandler: function (json) { answer = 'id ' + json.id; }})")
            assertEquals("id 2", ApiStandIn.await { evaluate("answer").asString() })
            assertEquals("bye", ApiStandIn.call("_stub/state").getJSONObject("notifications").getJSONObject("2").getString("content"))
            // An empty body still creates a notification, with id 3.
            evaluate("answer = null; request('_stub/notifications', '')")
            assertEquals("id 3", ApiStandIn.await { evaluate("answer").asString() })
            // After _stub/drop, the request gets no HTTP answer, so errorHandler receives null for
            // both statusCode and body.
            ApiStandIn.call("_stub/drop", "count" to "2")
            evaluate("answer = null; request('installations', 'a=b')")
            assertEquals("error null null", ApiStandIn.await { evaluate("answer").asString() })
            // With _stub/fail set to 500, errorHandler receives the status and the raw JSON body
            // as a string.
            ApiStandIn.call("_stub/fail", "status" to "500")
            evaluate("answer = null; request('installations', 'a=b')")
            assertEquals("error 500 {\"flags\":[\"server_error\"]}", ApiStandIn.await { evaluate("answer").asString() })
        } finally {
            ApiStandIn.stop()
        }
    }
}
