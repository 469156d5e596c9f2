package cynelia.com.occasio.scream.functions.environment

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.metadata.AppMetadata
import cynelia.com.occasio.update_notifications.UpdatablesSet

/**
 * Whether the app may read the device's location: coarse location granted, as the location
 * permission type counts it.
 */
class LocationPermission {
    fun execute(updatables: UpdatablesSet): Boolean =
        ContextCompat.checkSelfPermission(AppMetadata.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
