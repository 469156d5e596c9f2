/*
 * Plugs text fields into ObjectConstructor: each call returns new TextFieldProperties for the
 * given definition, scope and view context, whose initBaseView later creates the TextField.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.text_field

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class TextFieldConstructor : ObjectConstructor.Definition<TextFieldProperties> {
    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        TextFieldProperties(definition, scope, context)
}
