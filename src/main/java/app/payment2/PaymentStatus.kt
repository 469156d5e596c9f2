/*
 * States a payment flow can report, from idle to ready.
 */
package app.payment2

enum class PaymentStatus {
    IDLE,
    INVALID_UI,
    AWAITING_COMPONENT_INITIALIZATION,
    PAYMENT_READY
}
