/*
 * Plugs the payment control into ObjectConstructor: each call returns new PaymentControlProperties
 * for the given definition, scope and view context, whose init later builds the view.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.payment_control

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class PaymentControlConstructor : ObjectConstructor.Definition<PaymentControlProperties> {
    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        PaymentControlProperties(definition, scope, context)
}
