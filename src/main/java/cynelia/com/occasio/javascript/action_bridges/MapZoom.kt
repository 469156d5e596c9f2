/*
 * Script bridge that asks a map view to zoom. It resolves the "view" reference to view properties,
 * then parses the mode and flags into Parameters. Only a MapViewProperties with a valid mode
 * receives setMapZoomParameters. The bridge returns null in every case.
 */
package cynelia.com.occasio.javascript.action_bridges

import cynelia.com.occasio.javascript.JavaScriptBridge
import cynelia.com.occasio.javascript.JavaScriptUtils
import cynelia.com.occasio.javascript.JavaScriptValue
import cynelia.com.occasio.ui.presentation.ObjectReference
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.MapViewProperties

/**
 * Zoom on the map with the given parameters
 */
class MapZoom : JavaScriptBridge() {

    companion object {
        const val TYPE = "map_zoom"
    }

    override fun performAction(input: JavaScriptValue): JavaScriptValue? {
        // The "view" property is an object reference; get() yields the view's properties, or null
        // when nothing is resolved.
        val view: IObjectProperties<*>? = input
                .let { JavaScriptUtils.getJSValue(it, "view") }
                .let { ObjectReference.CREATOR.withJavaScriptValue(it) }
                .get()

        if (view !is MapViewProperties) return null

        val parameters = Parameters.createFromJavaScriptValue(input)

        // An unrecognised or missing mode gives null parameters, and the zoom request is dropped
        // silently.
        if (parameters != null) {
            view.setMapZoomParameters(parameters)
        }

        return null
    }

    /**
     * Immutable zoom request: what to fit (annotations or route), whether to animate and whether
     * to include the user's location.
     */
    class Parameters(val mode: Mode, val animated: Boolean, val includeUserLocation: Boolean) {

        enum class Mode {
            Annotations,
            Route;

            companion object {
                /**
                 * Matching is exact and case-sensitive: "route" gives Route, while "Route" or null
                 * gives null.
                 */
                fun fromString(string: String?): Mode? {
                    return when (string) {
                        "annotations" -> Annotations
                        "route" -> Route
                        // Invalid mode
                        else -> null
                    }
                }
            }
        }

        companion object {
            fun createFromJavaScriptValue(javaScriptValue: JavaScriptValue): Parameters? {
                val mode = JavaScriptUtils
                        .getString(javaScriptValue, "mode")
                        .let(Mode.Companion::fromString)

                if (mode == null) {
                    return null
                }

                // Missing or non-boolean flags default to false, so only "mode" is required.
                val animated = JavaScriptUtils.getBoolean(javaScriptValue, "animated") ?: false

                val includeUserLocation = JavaScriptUtils.getBoolean(javaScriptValue, "include_user_location") ?: false

                return Parameters(
                        mode = mode,
                        animated = animated,
                        includeUserLocation = includeUserLocation
                )
            }
        }
    }
}
