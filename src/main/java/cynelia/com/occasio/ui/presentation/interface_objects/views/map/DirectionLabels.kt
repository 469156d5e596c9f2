/*
 * Holds a route's distance and time strings and picks one by the distance flag.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map

class DirectionLabels(
    private val distance: String,
    private val time: String) {

    fun getString(showingDistance: Boolean): String {
        return if (showingDistance) distance else time
    }
}
