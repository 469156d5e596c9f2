/*
 * Produces per-frame snapshots of the registered location markers, animating any change in a
 * marker's coordinate, accuracy or style. addMarker links a marker to this tracker, appends it and
 * requests a redraw; computeFrames(time) then builds one ImmutableLocationMarker for each marker
 * that has a coordinate. A MarkerState per marker remembers the last target values: a static state
 * returns a fixed frame, while an animated one interpolates from the frame that was current when
 * the change was seen. The rotation field carries the marker's accuracy and the anchor field
 * carries its style.
 */
package app.marker

import app.util.AngleUtils
import com.pelvirel.maplayr.MapView
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.opengl.camera.movement.animation.Animation
import com.pelvirel.maplayr.model.opengl.locationmarker.LocationMarker

class MarkerTracker(private val mapView: MapView) {
    /**
     * Replaced with a new list on each add, so the same marker added twice appears twice, though
     * both copies share one states entry.
     */
    private var markers = listOf<LocationMarker>()
    /**
     * Keyed by the marker, so each registered marker keeps its own state.
     */
    private val states = mutableMapOf<Any?, MarkerState>()

    sealed class MarkerState {

        // Target values that computeFrames compares against the marker's current values to detect
        // a change.
        abstract val endGeographicCoordinate: GeographicCoordinate
        abstract val rotation: Double?
        abstract val anchor: Bearing?

        abstract fun getFrame(time: Long): ImmutableLocationMarker

        class StaticMarkerState(
            override val endGeographicCoordinate: GeographicCoordinate,
            override val rotation: Double?,
            override val anchor: Bearing?
        ) : MarkerState() {

            /**
             * Built once, so every getFrame call returns the same non-animating snapshot
             * regardless of time.
             */
            private val frame = ImmutableLocationMarker(
                endGeographicCoordinate,
                rotation,
                anchor,
                isAnimating = false,
            )

            override fun getFrame(time: Long) = frame
        }

        class AnimatedMarkerState(
            startTime: Long,
            private val startGeographicCoordinate: GeographicCoordinate,
            private val startRotation: Double?,
            private val startAnchor: Bearing?,
            override val endGeographicCoordinate: GeographicCoordinate,
            override val rotation: Double?,
            override val anchor: Bearing?
        ) : MarkerState() {

            private val animation = Animation(
                startTime,
                0.1f,
                Animation.TimingFunction.Linear
            )

            override fun getFrame(time: Long): ImmutableLocationMarker {
                val value = animation.valueAt(time)

                // Latitude and longitude move linearly with the animation value, e.g. a start of
                // 10 and an end of 20 at value 0.25 gives 12.5.
                val interpolatedCoordinate = GeographicCoordinate(
                    latitude = startGeographicCoordinate.latitude +
                            (endGeographicCoordinate.latitude - startGeographicCoordinate.latitude) * value.toDouble(),
                    longitude = startGeographicCoordinate.longitude +
                            (endGeographicCoordinate.longitude - startGeographicCoordinate.longitude) * value.toDouble()
                )

                // At or beyond either end, the start or end value is used as is. In between, both
                // values must be present to interpolate, e.g. 5 to 15 at 0.5 gives 10; otherwise
                // the non-null one is shown, with start preferred.
                val interpolatedRotation = when {
                    value <= 0f -> startRotation
                    value >= 1f -> rotation
                    startRotation != null && rotation != null ->
                        startRotation + (rotation - startRotation) * value.toDouble()
                    else -> startRotation ?: rotation
                }

                val interpolatedAnchor = when {
                    value <= 0f -> startAnchor
                    value >= 1f -> anchor
                    // The bearing advances by AngleUtils.angleDelta of the two bearings scaled by
                    // value, while the accuracy in degrees is interpolated directly.
                    startAnchor != null && anchor != null -> {
                        Bearing(
                            bearing = startAnchor.bearing +
                                    AngleUtils.angleDelta(startAnchor.bearing, anchor.bearing) * value,
                            bearingAccuracyDegrees = startAnchor.bearingAccuracyDegrees +
                                    (anchor.bearingAccuracyDegrees - startAnchor.bearingAccuracyDegrees) * value
                        )
                    }
                    else -> startAnchor ?: anchor
                }

                // isAnimating reports animation.isRunning at this frame's time.
                return ImmutableLocationMarker(
                    interpolatedCoordinate,
                    interpolatedRotation,
                    interpolatedAnchor,
                    isAnimating = animation.isRunning(time)
                )
            }
        }
    }

    fun addMarker(locationMarker: LocationMarker) {
        locationMarker.setManager(this)
        this.markers += locationMarker
        this.mapView.requestRedraw()
    }

    fun computeFrames(time: Long) = this.markers.mapNotNull { marker ->
        val coordinate = marker.coordinate ?: return@mapNotNull null
        val accuracy = marker.accuracy
        val style = marker.style

        // A marker seen for the first time starts static at its current values, so it appears in
        // place without animating.
        val currentState = states.getOrPut(marker) {
            MarkerState.StaticMarkerState(
                endGeographicCoordinate = coordinate,
                rotation = accuracy,
                anchor = style
            )
        }

        if (
            currentState.endGeographicCoordinate != coordinate ||
            currentState.rotation != accuracy ||
            currentState.anchor != style
        ) {
            // The start is the frame shown at this time, so a change arriving mid-animation
            // continues from the interpolated position instead of jumping back.
            val startFrame = currentState.getFrame(time)

            // When the displayed frame already equals the new targets, no animation is needed and
            // a static state is stored.
            states[marker] =
                if (
                    startFrame.geographicCoordinate == coordinate &&
                    startFrame.geographicAccuracy == accuracy &&
                    startFrame.bearing == style
                ) {
                    MarkerState.StaticMarkerState(
                        endGeographicCoordinate = coordinate,
                        rotation = accuracy,
                        anchor = style
                    )
                } else {
                    MarkerState.AnimatedMarkerState(
                        startTime = time,
                        startGeographicCoordinate = startFrame.geographicCoordinate,
                        startRotation = startFrame.geographicAccuracy,
                        startAnchor = startFrame.bearing,
                        endGeographicCoordinate = coordinate,
                        rotation = accuracy,
                        anchor = style,
                    )
                }
        }

        // An entry is always present here, because either getOrPut or the assignment above stored
        // one.
        return@mapNotNull states[marker]!!.getFrame(time)
    }

    fun refresh() {
        mapView.requestRedraw()
    }
}
