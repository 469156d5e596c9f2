/*
 * Checks the type registry's lookups and casts by name, then a type definition that loads JSON
 * values through the names it registers.
 */
package cynelia.com.occasio.io.types

import cynelia.com.occasio.io.types.data.individual.Colour
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.javascript.JavaScriptValueFactory
import cynelia.com.occasio.ui.presentation.ObjectReference
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TypeRegistryTest {

    @Test
    fun typesAreFoundByTheirExactName() {
        // Lookup is case-sensitive and uses the name "Color", so the lower-case form finds
        // nothing. "Object" is found only through forTypeName, not among the data creators.
        assertSame(Colour.CREATOR, TypeRegistry.dataCreator("Color"))
        assertNull(TypeRegistry.dataCreator("color"))
        assertNull(TypeRegistry.dataCreator("Object"))
        assertSame(ObjectReference.CREATOR, TypeRegistry.forTypeName("Object"))
        assertEquals("Ada", (TypeRegistry.castValue("Text", JavaScriptValueFactory.create("Ada")) as Text).value)
        // An unregistered name throws TypeError rather than returning null.
        assertThrows(Creator.TypeError::class.java) { TypeRegistry.castValue("Nope", JavaScriptValueFactory.create("Ada")) }
    }

    @Test
    fun typeDefinitionsLoadValuesByTheirRegisteredName() {
        val definition = TypeDefinition(JSONObject("""{"union":["null",{"dataType":"Number"}]}"""))
        // The union takes null or a Number. 5 loads as 5.0, JSON null loads as null, and a boolean
        // matches neither branch, so loading it throws.
        assertEquals(5.0, (definition.loadFromJson(5) as Number).toDouble(), 0.0)
        assertNull(definition.loadFromJson(JSONObject.NULL))
        assertThrows(TypeDefinition.LoadValueFromJSONException::class.java) { definition.loadFromJson(true) }
    }
}
