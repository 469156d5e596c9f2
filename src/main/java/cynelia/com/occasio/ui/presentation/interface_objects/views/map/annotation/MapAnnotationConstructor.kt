/*
 * Builds MapAnnotationProperties for view definitions of the "map_annotation" type by passing the
 * definition, variable scope and view context straight to its constructor.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation

import cynelia.com.occasio.ui.ObjectConstructor.Definition
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class MapAnnotationConstructor : Definition<MapAnnotationProperties> {

    companion object {
        const val TYPE = "map_annotation"
    }

    /**
     * Each call creates a new properties object, and nothing is cached.
     */
    override fun init(definition: ViewObjectDefinition, variableScope: VariableScope, viewContext: ViewContext): MapAnnotationProperties {
        return MapAnnotationProperties(definition, variableScope, viewContext)
    }

}
