/*
 * Turns a view definition of the map type into MapViewProperties built from the definition,
 * variable scope and view context; the MapView itself is created later from those properties.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class MapViewConstructor : ObjectConstructor.Definition<MapViewProperties> {

    companion object {
        const val TYPE = "map"
    }

    override fun init(
        definition: ViewObjectDefinition,
        scope: VariableScope,
        context: ViewContext
    ) = MapViewProperties(definition, scope, context)
}
