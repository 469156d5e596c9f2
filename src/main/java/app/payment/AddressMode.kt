/*
 * Enumerates two address modes, POSTAL_CODE and NONE, with no behavior attached.
 */
package app.payment

enum class AddressMode {
    POSTAL_CODE,
    NONE,
}
