/*
 * Wraps a device identifier string in its own type with data-class equality.
 */
package identity

data class HardwareId(
    val value: String,
)
