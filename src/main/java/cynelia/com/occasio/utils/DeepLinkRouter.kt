package cynelia.com.occasio.utils

import android.net.Uri
import android.text.TextUtils

import cynelia.com.occasio.ui.presentation.interface_objects.views.map.MapView

import com.pelvirel.maplayr.model.opengl.colortransformation.ColorTransformationMode

/**
 * The Deep Link Router routes Deep Links based on their paths.
 */
object DeepLinkRouter {

    /**
     * Routes the given [Uri] to the correct destination.
     * @return `true`, if the [Uri] has been handled or `false` otherwise.
     */
    @JvmStatic
    fun route(uri: Uri?): Boolean {
        // Only the path is compared, so scheme and host are ignored. A null uri matches neither
        // branch and is reported as unhandled.
        when {
            uri?.path == "/location" -> handleLocationOverride(uri)
            uri?.path == "/map" -> handleColorMapMode(uri)
            else -> {
                return false
            }
        }
        // A matched path counts as handled even when its query parameter is missing or malformed
        // and nothing changes.
        return true
    }

    // /location?override={latitude},{longitude}
    // /location?override=none
    private fun handleLocationOverride(uri: Uri) {
        // A missing parameter leaves any current override in place.
        val paramOverride = uri.getQueryParameter("override") ?: return
        if (!TextUtils.isEmpty(paramOverride)) {
            if ("none" == paramOverride) {
                // Nulls the location provided by the `LocationManager`.
                LocationManager.getInstance().setLocation(null)
            } else {
                // Anything other than exactly two comma-separated parts is ignored. For example,
                // "51.5,-0.1" sets latitude 51.5 and longitude -0.1.
                val value = paramOverride.split(",").toTypedArray()
                if (value.size == 2 && value[0].toDoubleOrNull() != null && value[1].toDoubleOrNull() != null) {
                    val location = Location(System.currentTimeMillis(), value[0].toDouble(), value[1].toDouble(), null)
                    LocationManager.getInstance().setLocation(location)
                }
            }
        }
    }

    // /map?color-map-mode=none
    // /map?color-map-mode=1.2
    private fun handleColorMapMode(uri: Uri) {
        val paramColorMapMode = uri.getQueryParameter("color-map-mode") ?: return
        if ("none" == paramColorMapMode) {
            MapView.setColorTransformationModeOverride(null)
        } else {
            try {
                // Any text that parses as a float, such as "1.2", becomes a fixed gamma.
                // Unparseable values are dropped and the existing override stays.
                val gamma = paramColorMapMode.toFloat()
                MapView.setColorTransformationModeOverride(ColorTransformationMode.Fixed(gamma))
            } catch (e: NumberFormatException) {
                // Ignore
            }
        }
    }

}
