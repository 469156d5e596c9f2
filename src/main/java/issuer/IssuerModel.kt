/*
 * Pairs an id with a name; equality compares both.
 */
package issuer

data class IssuerModel(
    val id: String,
    val name: String
)
