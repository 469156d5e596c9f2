/*
 * Immutable snapshot of a marker's position, optional accuracy and bearing, and animation flag.
 */
package app.marker

data class ImmutableLocationMarker(
    val geographicCoordinate: com.pelvirel.maplayr.model.coordinate.GeographicCoordinate,
    val geographicAccuracy: Double?,
    val bearing: Bearing?,
    val isAnimating: Boolean
)
