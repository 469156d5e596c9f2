/*
 * Checks map model parsing and small helpers. It covers AuxiliaryTexture and Effects built from
 * JSON, FileBundleSource reading files in its folder, and ObservableValue notifying an observer as
 * it is added.
 */
package app.map

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.File
import java.nio.file.Files

class MapModelTest {

    @Test
    fun auxiliaryTextureReadsItsEffectsKeepingTheLastOfEachType() {
        val texture = AuxiliaryTexture.parse(JSONObject("""{"id":"night","path":"n/","effects":[
            {"type":"lighting","path":"l1"},{"type":"glow","path":"g"},{"type":"lighting","path":"l2"},
            {"type":"normals","path":"nm"}]}"""))
        // lighting appears twice and the later path, l2, wins. The glow entry's path appears
        // nowhere in the result.
        assertEquals(AuxiliaryTexture("night", "n/", Effects(null, "l2", "nm")), texture)
        // Without an effects key the texture's effects are null rather than empty.
        assertNull(AuxiliaryTexture.parse(JSONObject("""{"id":"a","path":"p"}""")).effects)
    }

    @Test
    fun effectOfAKnownTypeWithoutPathIsRejected() {
        try {
            // reflections is accepted as a type, but an entry without a path makes the whole parse
            // fail with JSONException.
            Effects.parse(JSONArray("""[{"type":"reflections"}]"""))
            fail()
        } catch (expected: JSONException) {
        }
    }

    @Test
    fun fileBundleSourceOpensAndFindsFilesInItsFolder() {
        val folder = Files.createTempDirectory("bundle").toFile()
        File(folder, "tiles.json").writeText("{}")
        val source = BundleSource.FileBundleSource(folder.path)
        // File names are resolved against the folder path given to the constructor.
        assertEquals("{}", source.openStream("tiles.json").reader().readText())
        assertTrue(source.exists("tiles.json"))
        assertFalse(source.exists("other.json"))
        // A folder that does not exist reports no files instead of throwing.
        assertFalse(BundleSource.FileBundleSource(folder.path + "/missing").exists("tiles.json"))
        folder.deleteRecursively()
    }

    @Test
    fun observerGetsTheCurrentValueWhenAdded() {
        val received = mutableListOf<Int>()
        val observer = object : ValueObserver<Int> {
            override fun onChanged(value: Int) { received += value }
        }
        val observable = ObservableValue(4)
        observable.addObserver(observer)
        observable.removeObserver(observer)
        // addObserver delivers the current value 4 at once. Removing the observer before any
        // change leaves that as the only delivery.
        assertEquals(listOf(4), received)
    }
}
