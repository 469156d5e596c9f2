/*
 * Maps the interface_button type to InterfaceButtonProperties: init forwards the definition,
 * variable scope and view context to the properties constructor, whose own init method later
 * creates the button control.
 */
package cynelia.com.occasio.ui.presentation.menu_controls.interface_button

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

internal class InterfaceButtonConstructor : ObjectConstructor.Definition<InterfaceButtonProperties> {


  companion object {

    const val TYPE = "interface_button"
  }

  override fun init(definition: ViewObjectDefinition, variableScope: VariableScope, viewContext: ViewContext): InterfaceButtonProperties {
    return InterfaceButtonProperties(definition, variableScope, viewContext)
  }
}
