/*
 * Builds the code scanner's properties from a definition, its variable scope and view context;
 * unlike the table's constructor, it declares no type name here.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.qr

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class CameraQrViewConstructor : ObjectConstructor.Definition<CameraQrViewProperties> {
    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        CameraQrViewProperties(definition, scope, context)
}
