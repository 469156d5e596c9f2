package paymentresult

/**
 * How a drop-in payment ended: its status ("Authorised", or "error: " and the flags), a challenge
 * that failed with its message, or cancelled by the shopper.
 */
sealed class PaymentResult {
    data class Status(val value: String) : PaymentResult()
    data class Challenge(val value: String) : PaymentResult()
    object Cancelled : PaymentResult()
}
