/*
 * Checks replication, which builds one object per member of a collection variable, or one single
 * object, and lists only those whose visibility is true. Item takes its visibility from the "item"
 * variable in its own scope, so a collection of Bool values decides directly which replicated
 * objects are listed. After building, the tests replace variables in the outer scope and expect
 * the update manager to notify an observer and the visible list to follow the new values.
 * ReplicatableCollection joins a single entry and a many entry and is read by index, in the order
 * the entries are given.
 */
package cynelia.com.occasio.ui.presentation

import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.scream.nodes.NodeParser
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.replications.ReplicatableCollection
import cynelia.com.occasio.ui.presentation.interface_objects.replications.ReplicatableCollectionProperties
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.ManyReplicatableObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.OneReplicatableObjectProperties
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReplicationTest {
    /** An object whose visibility is the item it was built for. */
    private class Item(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) :
        IObjectProperties<Unit>(definition, scope, context) {
        /**
         * Item builds no view: init returns Unit, because the tests only read properties, ids and
         * scopes.
         */
        override fun init(parent: Parent, replaces: IObjectProperties<*>?) = Unit
    }

    /**
     * Id 7 with visibility bound to the variable "item"; the many entry sets "item" to each member
     * in that object's scope, so a member's Bool becomes its object's visibility.
     */
    private val definition = ViewObjectDefinition(JSONObject("""{"id":7,"properties":{"visible":{"node":"variable","name":"item"}}}"""))
    private val itemConstructor = ObjectConstructor<Item> { scope, context -> Item(definition, scope, context) }
    /**
     * Id 1 with no visible key; the collection test lists it, so an object without that key counts
     * as visible.
     */
    private val numbered = ObjectConstructor<Item> { scope, context ->
        Item(ViewObjectDefinition(JSONObject("""{"id":1}""")), scope, context)
    }

    @Test
    fun oneObjectPerMemberAndOnlyVisibleOnesListed() {
        val scope = VariableScope()
        scope.setVariableValueForName("items", StaticGenericCollection(Bool(true), Bool(false), Bool(true)))
        val collection = NodeParser.parse(JSONObject("""{"node":"variable","name":"items"}""")).construct()
        // Three members, true, false, true, give three objects, of which the two with true are
        // listed.
        val replicated = ManyReplicatableObjectProperties("item", collection, itemConstructor).init(scope, ViewContext())

        val visible = replicated.visibleObjects
        assertEquals(2, visible.size)
        visible.forEach { assertEquals(true, (it.variableScope.getValueForVariableName("item", DefaultUpdatables.INSTANCE) as Bool).value) }

        var notified = false
        // Managers hold observers weakly: the test keeps its own.
        val observer = object : cynelia.com.occasio.update_notifications.Observer() {
            override fun update() { notified = true }
        }
        replicated.updateManager.add(observer)
        // Four members, three of them true: the replication is expected to rebuild from the new
        // collection, notify, and list three.
        scope.setVariableValueForName("items", StaticGenericCollection(Bool(true), Bool(true), Bool(true), Bool(false)))
        assertTrue(notified)
        assertEquals(3, replicated.visibleObjects.size)
    }

    @Test
    fun missingCollectionGivesNoObjects() {
        // "none" is never set in the fresh scope, so the collection resolves to nothing and the
        // result is an empty list, not an error.
        val collection = NodeParser.parse(JSONObject("""{"node":"variable","name":"none"}""")).construct()
        val replicated = ManyReplicatableObjectProperties("item", collection, itemConstructor).init(VariableScope(), ViewContext())
        assertTrue(replicated.visibleObjects.isEmpty())
    }

    @Test
    fun singleObjectListedWhileVisible() {
        val scope = VariableScope()
        scope.setVariableValueForName("item", Bool(false))
        // A single object has no member variable, so its visibility reads "item" straight from the
        // given scope: hidden while false, listed once it turns true.
        val one = OneReplicatableObjectProperties(itemConstructor).init(scope, ViewContext())
        assertTrue(one.visibleObjects.isEmpty())
        scope.setVariableValueForName("item", Bool(true))
        assertEquals(7, one.visibleObjects.single().id)
    }

    @Test
    fun collectionListsEntriesInOrderAndFollowsTheirChanges() {
        val scope = VariableScope()
        scope.setVariableValueForName("items", StaticGenericCollection(Bool(true), Bool(false)))
        val collection = NodeParser.parse(JSONObject("""{"node":"variable","name":"items"}""")).construct()
        val replicated = ReplicatableCollection(scope, ReplicatableCollectionProperties(listOf(
            OneReplicatableObjectProperties(numbered),
            ManyReplicatableObjectProperties("item", collection, itemConstructor))), ViewContext())

        assertEquals(2, replicated.numberOfItems)
        // Entries keep their given order: the single object (id 1) first, then the one visible
        // member object (id 7); the false member takes no index.
        assertEquals(listOf(1, 7), (0 until 2).map { replicated.viewAtIndex(it).id })

        var notified = false
        // Managers hold observers weakly: the test keeps its own.
        val observer = object : cynelia.com.occasio.update_notifications.Observer() {
            override fun update() { notified = true }
        }
        replicated.updateManager.add(observer)
        // Both members are now true, so the count goes from 1 + 1 to 1 + 2 = 3.
        scope.setVariableValueForName("items", StaticGenericCollection(Bool(true), Bool(true)))
        assertTrue(notified)
        assertEquals(3, replicated.numberOfItems)
    }
}
