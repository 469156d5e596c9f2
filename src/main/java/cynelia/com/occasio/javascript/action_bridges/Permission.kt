package cynelia.com.occasio.javascript.action_bridges

import android.Manifest

import androidx.core.app.ActivityCompat

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.javascript.JavaScriptBridge
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.javascript.JavaScriptUtils
import cynelia.com.occasio.javascript.JavaScriptValue
import cynelia.com.occasio.javascript.JavaScriptValueFactory
import cynelia.com.occasio.permissions.PermissionType

/**
 * The "permission" bridge: { action: "status" | "request", permission: "notifications" | "location"
 * | "bluetooth" }. "status" hands back { granted, requestable }; "request" has the main activity of
 * the calling event ask for the permission's runtime permissions under the request code that the
 * activity handles, unless they are granted or may no longer be asked for. An unknown permission
 * name throws to the script.
 */
class Permission : JavaScriptBridge() {

    override fun performAction(input: JavaScriptValue): JavaScriptValue? {
        val type = PermissionType.fromName(JavaScriptUtils.getString(input, "permission") ?: "")
        return when (JavaScriptUtils.getString(input, "action")) {
            "status" -> JavaScriptValueFactory.create(mapOf(
                    "granted" to JavaScriptValueFactory.create(type.isGranted(BaseOccasioApplication.context)),
                    "requestable" to JavaScriptValueFactory.create(type.isRequestable)))
            "request" -> {
                val activity = JavaScriptEnvironment.getInstance().eventContext?.host?.mainActivity
                if (activity != null && !type.isGranted(activity) && type.isRequestable) {
                    ActivityCompat.requestPermissions(activity, type.permissions.toTypedArray(), requestCode(type))
                }
                null
            }
            else -> null
        }
    }

    companion object {
        const val TYPE = "permission"

        private fun requestCode(type: PermissionType): Int = when (type) {
            PermissionType.NotificationPermission -> 101
            PermissionType.LocationPermission -> 103
            else -> 200
        }

        /**
         * The label that the preferences of a request code's permission are kept under
         * ("Permission_<label>_Initial/_Requestable", as PermissionType reads them) and the
         * permission whose rationale tells whether it may be asked again.
         */
        @JvmStatic
        fun requestCodeToSharedPrefString(requestCode: Int): Pair<String, String>? = when (requestCode) {
            101 -> Pair("Notifications", Manifest.permission.POST_NOTIFICATIONS)
            102 -> Pair("Location", Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            103, 104 -> Pair("Location", Manifest.permission.ACCESS_FINE_LOCATION)
            200 -> Pair("Bluetooth", Manifest.permission.BLUETOOTH_SCAN)
            else -> null
        }
    }
}
