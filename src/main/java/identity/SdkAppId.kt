/*
 * Wraps an app identifier string in its own type with data-class equality.
 */
package identity

data class SdkAppId(
    val value: String,
)
