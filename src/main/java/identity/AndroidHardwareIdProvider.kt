/*
 * Reads the device's ANDROID_ID secure setting through the application context and wraps it in a
 * HardwareId.
 */
package identity

import android.content.Context
import android.provider.Settings
import providers.HardwareIdProvider

class AndroidHardwareIdProvider(context: Context) : HardwareIdProvider {
    /**
     * Only the application context is kept, so the caller's context is not retained.
     */
    private val appContext: Context = context.applicationContext

    override fun provideHardwareId(): HardwareId {
        val id = Settings.Secure.getString(
            appContext.contentResolver,
            Settings.Secure.ANDROID_ID,
        ).orEmpty()

        return HardwareId(id)
    }
}
