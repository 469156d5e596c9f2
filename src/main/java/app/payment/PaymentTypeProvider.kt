/*
 * Exposes a nullable payment type string for items that carry one.
 */
package app.payment

interface PaymentTypeProvider {
    val type: String?
}
