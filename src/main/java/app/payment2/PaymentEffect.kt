/*
 * Single one-off payment effect, CloseEffect, which carries no data.
 */
package app.payment2

sealed class PaymentEffect {
    object CloseEffect: PaymentEffect()
}
