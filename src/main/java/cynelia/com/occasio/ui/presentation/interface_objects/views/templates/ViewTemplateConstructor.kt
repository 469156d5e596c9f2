package cynelia.com.occasio.ui.presentation.interface_objects.views.templates

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.ui.exceptions.PresentationError
import cynelia.com.occasio.ui.presentation.ObjectDefinitionFactory
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.object_definitions.TemplateObjectDefinition
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * Builds an object from the storyboard's template of the given id: the template's view, in a
 * scope below the object's where each connection's value is a variable of the connection's name.
 * The object's id becomes the template parent id of what is built.
 */
class ViewTemplateConstructor(private val templateId: Int) {
    @Throws(PresentationError.InvalidJSON::class)
    fun initTemplate(definition: TemplateObjectDefinition, scope: VariableScope, context: ViewContext): IObjectProperties<*>? {
        val template = BaseOccasioApplication.storyboard.getTemplate(templateId)
            ?: throw PresentationError.InvalidJSON("No template $templateId")
        val variables = definition.connections.mapValues { (_, value) ->
            value.construct().value(scope, DefaultUpdatables.INSTANCE) as Type.Any<*>?
        }
        return ObjectDefinitionFactory.createObjectDefinition(template.definition)
            .init(VariableScope(scope, variables), context)
            ?.also { it.templateParentId = definition.id }
    }
}
