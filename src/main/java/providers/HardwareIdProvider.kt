package providers

import identity.HardwareId

/**
 * Gives the device's hardware id.
 */
interface HardwareIdProvider {
    fun provideHardwareId(): HardwareId
}
