/*
 * Wraps a StoredPaymentMethod and reports its type, falling back to "unknown" when that type is
 * null.
 */
package app.payment

import com.adyen.checkout.components.model.paymentmethods.StoredPaymentMethod

class StoredPaymentMethodItem(val storedPaymentMethod: StoredPaymentMethod): PaymentTypeProvider {
    override val type: String
        get() {
            return storedPaymentMethod.type ?: "unknown"
        }
}
