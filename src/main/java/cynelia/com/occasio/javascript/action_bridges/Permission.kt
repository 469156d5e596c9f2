package cynelia.com.occasio.javascript.action_bridges

import android.Manifest

/**
 * The runtime permission requests the main activity makes, by request code: the label its
 * preferences are kept under ("Permission_<label>_Initial/_Requestable", as PermissionType reads
 * them) and the permission whose rationale tells whether it may be asked again.
 */
class Permission {
    companion object {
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
