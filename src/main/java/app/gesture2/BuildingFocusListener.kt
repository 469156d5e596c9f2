/*
 * Callbacks for when a Building gains or loses focus.
 */
package app.gesture2

import com.pelvirel.maplayr.model.map.Building

interface BuildingFocusListener {
    fun buildingDidBecomeFocused(building: Building)
    fun buildingDidBecomeUnfocused(building: Building)
}
