/*
 * Reads an interface button's settings from its definition and creates the button control. Each
 * setting is a Property read from definition.properties under its key, using the given scope, and
 * all five are registered together at construction. init copies a template parent id from the
 * passed properties when one is set, then returns a new InterfaceButton bound to this object.
 */
package cynelia.com.occasio.ui.presentation.menu_controls.interface_button

import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.property.Property
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.image.ImageDataType
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.menu_controls.InterfaceControlProperties
import cynelia.com.occasio.ui.presentation.menu_controls.properties.DisplayMode
import cynelia.com.occasio.ui.presentation.menu_controls.properties.SystemClass
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

internal class InterfaceButtonProperties(definition: ViewObjectDefinition, scope: VariableScope?, viewContext: ViewContext): InterfaceControlProperties<InterfaceButton>(definition, scope, viewContext)
{
  // Storage

  val mSystemClass = Property(SystemClass.CREATOR as Creator.Castable<SystemClass>, definition.properties, "class", scope)
  val mTitle = Property(Text.CREATOR as Creator.Castable<Text>, definition.properties, "title", scope)
  val mIcon: Property<ImageDataType<*, *>> = Property(ImageDataType.CREATOR as Creator.Castable<ImageDataType<*, *>>, definition.properties, "icon", scope)
  private val mDisplayMode = Property(DisplayMode.CREATOR as Creator.Castable<DisplayMode>, definition.properties, "display_mode", scope)
  val mAccessibilityLabel = Property(Text.CREATOR as Creator.Castable<Text>, definition.properties, "accessibility_label", scope)

  // Lifecycle

  init
  {
    // Any new property must be added to this call to be registered along with the others.
    register(this.mSystemClass, this.mTitle, this.mIcon, this.mDisplayMode, this.mAccessibilityLabel)
  }

  // Interface button

  override fun init(parent: Parent, properties: IObjectProperties<*>?): InterfaceButton
  {
    // The id is copied only when properties are given and their templateParentId is not -1;
    // otherwise this object keeps its own value.
    if ((properties != null) && (properties?.templateParentId != -1))
    {
      this.templateParentId = properties.templateParentId
    }

    return InterfaceButton(parent, this)
  }
}
