/*
 * Holds the fixed list of payment method types the await component accepts.
 */
package com.adyen.checkout.await

object AwaitPaymentMethods {
    private val paymentMethodTypes = listOf("blik", "mbway")

    fun getPaymentMethodTypes(): List<String> = paymentMethodTypes
}
