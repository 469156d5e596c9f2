package cynelia.com.occasio.ui.presentation

import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.object_definitions.TemplateObjectDefinition
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject

/**
 * Reads an entry of Occasio.json's "objects": a "template" reference with its connections, else a
 * view whose "type" names its constructor in ViewConstructorFactory.
 */
object ObjectDefinitionFactory {
    @JvmStatic
    fun createObjectDefinition(json: JSONObject): ObjectDefinition =
        if (json.has("template")) TemplateObjectDefinition(json) else ViewDefinition(json)

    private class ViewDefinition(json: JSONObject) : ObjectDefinition(json) {
        override fun init(scope: VariableScope, context: ViewContext): IObjectProperties<*>? {
            val view = ViewObjectDefinition(definition)
            return ViewConstructorFactory.createObjectConstructor<IObjectProperties<*>>(view.type ?: "")
                ?.init(view, scope, context)
        }
    }
}
