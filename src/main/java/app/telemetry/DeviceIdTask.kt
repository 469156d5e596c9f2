package app.telemetry

import android.content.Context
import app.telemetry.api.Attributes

/**
 * Runnable that resolves the device ID and stores it in the resource attributes.
 */
class DeviceIdTask(private val context: Context,
                   private val resourceAttributes: Attributes) : Runnable {
    /**
     * The device ID lookup runs on whichever thread calls run, every time it runs.
     */
    override fun run() {
        // Fetch the device ID
        val deviceId = DeviceIdProvider.from(context).deviceId(true)

        resourceAttributes.put(
            "device.id",
            deviceId
        )
    }
}
