/*
 * Covers Schema in two parts. User collections write their records to user_data.json in the
 * permanent files dir, and a new Schema reads them back through loadUserData. Static collections
 * build records from an entity's records in the order their member ids list. Entities and
 * collections come from the test's JSON, or from the app's own JSON for notes.
 */
package cynelia.com.occasio.scream.schema

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.scream.schema.collections.UserRecordCollection
import cynelia.com.occasio.update_notifications.UpdatablesSet
import cynelia.com.occasio.utils.FileStore
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SchemaTest {

    /**
     * Reads a record member, computed ones included, as its Text value.
     */
    private fun text(record: Record, name: String) = (record.subscript(name, UpdatablesSet()) as Text).value

    @Test
    fun userNotesAreSavedAndReadBackAtTheNextStart() {
        // Adding a record to the app's notes collection writes the file straight away, as the
        // check that follows shows.
        val notes = BaseOccasioApplication.schema.getCollection("notes") as UserRecordCollection
        val note = JSONObject("""{"_id":"0B2E4F6A-1C3D-4E5F-8A9B-0C1D2E3F4A5B","title":"Milk"}""")
        notes.addAll(listOf(Record.fromJson(notes.entity, RecordIdentifier.Source.User, note)))
        val saved = File(FileStore.getPermanentFilesDir(), "user_data.json")
        assertTrue(saved.readText().contains("Milk"))

        // A second Schema built from the same entities and collections JSON holds the note only
        // after loadUserData reads the saved file.
        val json = JSONObject(BaseOccasioApplication.context.getOccasioJson())
        val next = Schema(json.getJSONObject("entities"), json.getJSONArray("collections"))
        next.loadUserData()
        val record = (next.getCollection("notes") as UserRecordCollection).values.single()
        assertEquals("Milk", text(record, "title"))
        // The identifier description is "u" followed by the _id in lower case, so 0B2E4F6A-…
        // becomes u0b2e4f6a-….
        assertEquals("u0b2e4f6a-1c3d-4e5f-8a9b-0c1d2e3f4a5b", record.identifier.description)

        // Removing the note rewrites the file without it.
        notes.remove(0)
        assertFalse(saved.readText().contains("Milk"))
    }

    @Test
    fun aUserRecordsImageIsReadBackAtTheNextStart() {
        val entities = JSONObject("""{"Photo":{"attributes":{"picture":{"type":"Image"}}}}""")
        val collections = JSONArray("""[{"name":"photos","mode":"user","entity":"Photo"}]""")
        val schema = Schema(entities, collections)
        val photos = schema.getCollection("photos") as UserRecordCollection
        // an image is kept as the text of its JSON
        val photo = JSONObject().put("_id", "1A2B3C4D-5E6F-4A8B-9C0D-1E2F3A4B5C6D")
            .put("picture", """{"images":[{"image":"content://cynelia.com.occasio.asset/a.png"}]}""")
        photos.setAll(listOf(Record.fromJson(photos.entity, RecordIdentifier.Source.User, photo)))
        // saveUserDataImmediately writes the file before the second Schema loads it.
        schema.saveUserDataImmediately()

        val next = Schema(entities, collections).apply { loadUserData() }
        val kept = (next.getCollection("photos") as UserRecordCollection).values.single().toJson()
        // After reloading, the image's address is found under uri in the images array, although it
        // was stored under image.
        assertEquals("content://cynelia.com.occasio.asset/a.png", JSONObject(kept.getString("picture")).getJSONArray("images").getJSONObject(0).getString("uri"))
    }

    @Test
    fun staticCollectionsHoldTheEntitysRecordsWithTheirComputedProperties() {
        // Ride has two records, and label is a computed property reading the name member of Self.
        val entities = JSONObject("""{"Ride":{"attributes":{"name":{"type":"Text"},"wait":{"type":"Number"}},
            "computed_properties":{"label":{"node":"member","object":{"node":"variable","name":"Self"},"members":["name"]}},
            "records":[{"_id":1,"name":"Loop","wait":5},{"_id":2,"name":"Drop"}]}}""")
        // The member ids 2, 1 and 9 pick records by _id.
        val schema = Schema(entities, JSONArray("""[{"name":"top","mode":"static","entity":"Ride","members":[2,1,9]}]"""))
        val top = schema.getCollection("top").staticValues(UpdatablesSet()).values.map { it as Record }
        // The unknown id 9 is skipped and the listed order kept.
        assertEquals(listOf("Drop", "Loop"), top.map { text(it, "label") })
        // A collection with mode shared makes the Schema constructor throw JSONException.
        assertThrows(JSONException::class.java) { Schema(entities, JSONArray("""[{"name":"x","mode":"shared","entity":"Ride"}]""")) }
    }
}
