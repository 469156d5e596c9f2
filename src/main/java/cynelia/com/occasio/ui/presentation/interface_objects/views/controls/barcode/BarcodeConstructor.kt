/*
 * Turns a barcode definition into BarcodeProperties, whose keys are read in the given variable
 * scope when it is constructed.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.barcode

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class BarcodeConstructor : ObjectConstructor.Definition<BarcodeProperties> {
    /**
     * Each call reads the definition afresh.
     */
    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        BarcodeProperties(definition, scope, context)
}
