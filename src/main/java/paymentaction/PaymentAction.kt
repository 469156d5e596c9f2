package paymentaction

/**
 * The follow-up action in a payment answer, as its JSON object; its string form is the JSON.
 */
typealias PaymentAction = com.google.gson.JsonObject
