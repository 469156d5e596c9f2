/*
 * Wraps a PaymentMethod and reports its type, falling back to "unknown" when that type is null.
 */
package app.payment

import com.adyen.checkout.components.model.paymentmethods.PaymentMethod

class PaymentMethodItem(val paymentMethod: PaymentMethod): PaymentTypeProvider {

    override val type: String
        get() {
            return paymentMethod.type ?: "unknown"
        }
}
