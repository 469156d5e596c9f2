/*
 * Maps the map_annotation_layer type to MapAnnotationLayerProperties: init forwards the
 * definition, variable scope and view context to the properties constructor, and the layer view is
 * built from those properties later through initBaseView.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.layers

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

internal class MapAnnotationLayerConstructor : ObjectConstructor.Definition<MapAnnotationLayerProperties> {

    companion object {

        const val TYPE = "map_annotation_layer"
    }

    override fun init(definition: ViewObjectDefinition, variableScope: VariableScope, viewContext: ViewContext): MapAnnotationLayerProperties {
        return MapAnnotationLayerProperties(definition, variableScope, viewContext)
    }
}
