/*
 * Declares one setter that takes a nullable Amount and returns a nullable AmountBuilder.
 */
package app.payment

import com.adyen.checkout.components.model.payments.Amount

interface AmountBuilder {
    fun setAmount(amount: Amount?): AmountBuilder?
}
