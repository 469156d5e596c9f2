/*
 * Holds the latest coordinate, accuracy and bearing for a location marker. After any of them
 * changes it asks its tracker to refresh. Callers attach a tracker with setManager and then push
 * new values through update; the fields can only be changed that way. Before setManager, or once
 * the tracker is gone, updates still store values but trigger no refresh.
 */
package com.pelvirel.maplayr.model.opengl.locationmarker

import app.marker.Bearing
import marker.MarkerListeners
import app.marker.MarkerTracker
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import java.lang.ref.WeakReference

class LocationMarker {

    val listeners = MarkerListeners()

    /**
     * Held weakly, so the marker does not keep the tracker alive. If the tracker has been
     * collected, get() returns null and the refresh is skipped.
     */
    private var manager: WeakReference<MarkerTracker>? = null

    var coordinate: GeographicCoordinate? = null
        private set
    var accuracy: Double? = null
        private set
    var style: Bearing? = null
        private set

    fun setManager(locationMarkerManager: MarkerTracker) {
        this.manager = WeakReference(locationMarkerManager)
    }

    /**
     * Each value is compared with equals, and null counts as a real value. For example, going from
     * accuracy 5.0 to null is a change, while sending the same three values twice refreshes only
     * on the first call. A call that changes several fields still triggers at most one refresh.
     */
    fun update(coordinate: GeographicCoordinate?, accuracy: Double?, bearing: Bearing?) {
        var changes = false


        if (this.coordinate != coordinate) {
            this.coordinate = coordinate
            changes = true
        }

        if (this.accuracy != accuracy) {
            this.accuracy = accuracy
           changes = true
        }

        if (this.style != bearing) {
            this.style = bearing
            changes = true
        }

        if(changes) {
            manager?.get()?.refresh()
        }
    }
}
