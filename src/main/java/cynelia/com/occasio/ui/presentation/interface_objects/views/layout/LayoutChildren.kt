package cynelia.com.occasio.ui.presentation.interface_objects.views.layout

import android.view.View
import android.view.ViewGroup
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatible
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * The children of a layout, container or custom cell: their properties, built in its scope through
 * ObjectDefinitionFactory, and their views, added in order.
 */
object LayoutChildren {
    @JvmStatic
    fun build(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext): List<IObjectProperties<*>> =
        definition.childDefinitions.mapNotNull { it.init(scope, context) }

    /**
     * Builds each child under parent and adds those that are views to group, with the parameters
     * that params gives for it; the children take the group's template parent.
     */
    @JvmStatic
    fun addViews(group: ViewGroup, parent: Parent, children: List<IObjectProperties<*>>, params: (View) -> ViewGroup.LayoutParams) {
        for (child in children) {
            val view = (child.init(parent, (group as? IOccasioCompatible<*>)?.properties as? IObjectProperties<*>) as? IOccasioCompatible<*>)?.asAndroidView ?: continue
            group.addView(view, params(view))
        }
    }
}
