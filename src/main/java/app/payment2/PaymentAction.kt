/*
 * Actions for the payment flow: pay with a component state, pay an order fully or partially,
 * dismiss, or reset.
 */
package app.payment2

import com.adyen.checkout.components.PaymentComponentState
import com.adyen.checkout.components.model.payments.request.OrderRequest

sealed class PaymentAction {
    data class MakePartialPayment(val paymentComponentState: PaymentComponentState<*>): PaymentAction()
    class MakePayment(val order: OrderRequest, val partial: Boolean): PaymentAction()
    object DismissPayment: PaymentAction()
    object ResetPayment: PaymentAction()
}
