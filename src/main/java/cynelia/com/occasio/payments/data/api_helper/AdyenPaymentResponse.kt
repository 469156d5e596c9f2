/*
 * Holds an Adyen result code, an optional follow-up action and an optional refusal reason.
 */
package cynelia.com.occasio.payments.data.api_helper

import paymentaction.PaymentAction

data class AdyenPaymentResponse(
	var resultCode: String,
	var action: PaymentAction?,
	var refusalReason: String?
)
