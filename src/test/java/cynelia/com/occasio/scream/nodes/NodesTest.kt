/*
 * Exercises the expression nodes. Each JSON node is parsed by NodeParser, constructed into a Node
 * and evaluated against a scope holding name and n. Results are checked as Text, Enumeration,
 * Struct, Closure or collections. The file also covers node kind checks, rejection of unknown
 * kinds, and a tokens node written to and read back from a Parcel.
 */
package cynelia.com.occasio.scream.nodes

import android.os.Parcel
import cynelia.com.occasio.io.types.any.Closure
import cynelia.com.occasio.io.types.any.Struct
import cynelia.com.occasio.io.types.data.individual.Enumeration
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType
import cynelia.com.occasio.scream.functions.DefinedFunctionArguments
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.scream.schema.collections.UserRecordCollection
import cynelia.com.occasio.update_notifications.UpdatablesSet
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NodesTest {

    /**
     * name holds a Text and n an Enumeration; variables not listed here, such as unset, have no
     * value in this scope.
     */
    private val scope = VariableScope(null, mapOf("name" to Text("Ada"), "n" to Enumeration("x")))

    /**
     * Parses and constructs without evaluating, so a test can supply its own UpdatablesSet or
     * parcel the node itself.
     */
    private fun node(json: String): Node<*> = NodeParser.parse(JSONObject(json)).construct()

    private fun eval(json: String) = node(json).value(scope, UpdatablesSet())

    /**
     * The data list mixes literal strings with token references: who reads name, tag gives an
     * Enumeration, none gives null, and unlisted has no entry in tkns.
     */
    private val tokens = """{"node":"tokens","data":[{"type":"string","data":"Hi "},{"type":"token","name":"who"},
        {"type":"string","data":" "},{"type":"token","name":"tag"},{"type":"token","name":"none"},{"type":"token","name":"unlisted"}],
        "tkns":[{"name":"who","expr":{"node":"variable","name":"name"}},{"name":"tag","expr":{"node":"tag","name":"t"}},
        {"name":"none","expr":{"node":"null"}}]}"""

    @Test
    fun tokensJoinTextAndMarkOtherValues() {
        // a data item whose token isn't in "tkns" counts as null
        assertEquals("Hi Ada (unknown)(nil)(nil)", (eval(tokens) as Text).value)
    }

    @Test
    fun variableTagAndNullNodes() {
        val updatables = UpdatablesSet()
        // Evaluating a variable node adds exactly one entry to the UpdatablesSet passed in.
        assertEquals("Ada", (node("""{"node":"variable","name":"name"}""").value(scope, updatables) as Text).value)
        assertEquals(1, updatables.size)
        // A tag node gives an Enumeration holding its name.
        assertEquals("t", (eval("""{"node":"tag","name":"t"}""") as Enumeration).value)
        assertNull(eval("""{"node":"null"}"""))
    }

    @Test
    fun structLiteralHoldsItsMembers() {
        val struct = eval("""{"node":"struct_literal","members":[{"name":"who","expr":{"node":"variable","name":"name"}}]}""") as Struct
        // Members are read back by name through subscript.
        assertEquals("Ada", (struct.subscript("who", UpdatablesSet()) as Text).value)
    }

    @Test
    fun memberLooksThroughStructsAndMapsOverCollections() {
        val struct = """{"node":"struct_literal","members":[{"name":"who","expr":{"node":"variable","name":"name"}}]}"""
        // On a struct, member gives the named member's value.
        assertEquals("Ada", (eval("""{"node":"member","object":$struct,"members":["who"]}""") as Text).value)
        // On a collection, member is applied to each element; the null element yields no entry, so
        // three members give two values.
        val list = eval("""{"node":"member","object":{"node":"collection_literal","members":[$struct,{"node":"null"},$struct]},"members":["who"]}""")
        assertEquals(listOf("Ada", "Ada"), (list as StaticGenericCollection<*>).values.map { (it as Text).value })
    }

    @Test
    fun closureBindsItsArgumentsOverTheCapturedScope() {
        // The closure's argument is called name, the same as the scope variable holding Ada.
        val closure = eval("""{"node":"closure","args":["name"],"expr":{"node":"variable","name":"name"}}""") as Closure
        // Run with an empty scope and the argument Bob, the argument's value is what name reads.
        val result = closure.execute(DefinedFunctionArguments(Text("Bob")), VariableScope(), UpdatablesSet())
        assertEquals("Bob", (result as Text).value)
    }

    @Test
    fun literalNodesReadTheirTypeAndBadDataGivesNull() {
        // The Number literal 5 reads back as 5.0.
        assertEquals(5.0, (eval("""{"node":"literal","type":"Number","data":5}""") as Number).toDouble(), 0.0)
        // Data that is not a number gives null only when evaluated, whereas an unknown literal
        // type already fails at parseDefinition.
        assertNull(eval("""{"node":"literal","type":"Number","data":"five"}"""))
        assertThrows(UnknownNodeType::class.java) { NodeParser.parseDefinition(JSONObject("""{"node":"literal","type":"Nope","data":5}""")) }
    }

    @Test
    fun localizableNodesReadTheAppsLocalesAndCollectionNodesItsSchema() {
        // home_title and notes_title resolve through the app's locales, and a key they lack gives
        // null.
        assertEquals("Sample Resort", (eval("""{"node":"localizable","key":"home_title"}""") as Text).value)
        assertEquals("Notes", (eval("""{"node":"localizable_tokens","key":"notes_title","tokens":{"who":{"node":"variable","name":"name"}}}""") as Text).value)
        // A token that is not text (an unset variable) is still a token.
        assertEquals("Notes", (eval("""{"node":"localizable_tokens","key":"notes_title","tokens":{"who":{"node":"variable","name":"unset"}}}""") as Text).value)
        assertNull(eval("""{"node":"localizable","key":"missing"}"""))
        // A collection node gives the schema's collection of that name (notes is a user
        // collection) and null for a name the schema lacks.
        assertTrue(eval("""{"node":"collection","name":"notes"}""") is UserRecordCollection)
        assertNull(eval("""{"node":"collection","name":"missing"}"""))
    }

    @Test
    fun unknownNodeTypesAreRejected() {
        // isNode accepts a known kind and refuses an unknown one, and parseDefinition throws
        // UnknownNodeType for the unknown one.
        assertFalse(NodeParser.isNode(JSONObject("""{"node":"nope"}""")))
        assertTrue(NodeParser.isNode(JSONObject("""{"node":"null"}""")))
        assertThrows(UnknownNodeType::class.java) { NodeParser.parseDefinition(JSONObject("""{"node":"nope"}""")) }
    }

    @Test
    fun tokensNodeSurvivesParcelling() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(node(tokens), 0)
        // The position must go back to 0 before reading, or the read would start after the data
        // just written.
        parcel.setDataPosition(0)
        @Suppress("DEPRECATION")
        val copy = parcel.readParcelable<Node<*>>(javaClass.classLoader)!!
        // The copy read from the parcel must produce the same text as the original node.
        assertEquals("Hi Ada (unknown)(nil)(nil)", (copy.value(scope, UpdatablesSet()) as Text).value)
    }
}
