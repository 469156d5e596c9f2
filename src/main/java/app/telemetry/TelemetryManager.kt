package app.telemetry

import android.app.Application
import app.telemetry.api.Telemetry
import app.telemetry.api.TelemetryMode

/**
 * Central manager for telemetry capture.
 *
 * Holds the attribute holder, session state and resource provider, owns the activity
 * lifecycle callbacks, and applies configuration changes to them.
 */
internal class TelemetryManager {
    /**
     * The application telemetry was started with.
     */
    lateinit var app : Application;

    /**
     * Mutable holder for the current resource attributes.
     */
    val attributeHolder = AttributeHolder()

    /**
     * Session state handed to the activity callbacks.
     */
    private val sessionState = SessionState()

    /**
     * Provides the resource attributes.
     */
    val resourceProvider =
        ResourceProvider(
            Telemetry.app(),
            attributeHolder,
        )

    /**
     * Callbacks registered for activity lifecycle events.
     */
    val activityCallbacks: ActivityCallbacks = createActivityCallbacks()

    /**
     * Apply a new telemetry configuration.
     *
     * Updates activity callbacks enable, full-mode tracking,
     * and attribute enablement to match the given configuration,
     * then registers the lifecycle and component callbacks.
     *
     * @param configuration telemetry settings to apply.
     */
    fun start(configuration: TelemetryConfiguration) {
        // The app is assigned first, because reading it before start throws. Calling start again
        // registers the callbacks and another listener a second time.
        app = configuration.application
        applyConfiguration(configuration)

        app.registerActivityLifecycleCallbacks(activityCallbacks)
        app.registerComponentCallbacks(MemoryPressureListener(Telemetry.app()))
    }

    /**
     * Applies the configuration's mode and attribute setting to the activity callbacks.
     */
    private fun applyConfiguration(configuration: TelemetryConfiguration) {
        // Any mode other than OFF enables the callbacks, but only FULL enables full mode.
        activityCallbacks.setEnabled(configuration.mode != TelemetryMode.OFF)
        activityCallbacks.setFullMode(configuration.mode == TelemetryMode.FULL)
        activityCallbacks.setAttributesEnabled(configuration.attributesEnabled)
    }

    /**
     * This runs during property initialisation, so sessionState and resourceProvider must be
     * declared above activityCallbacks.
     */
    private fun createActivityCallbacks() = ActivityCallbacks(
        sessionState,
        resourceProvider,
    ) { enabled ->
        val holder = attributeHolder
        // compare-and-set loop, skipped when nothing changes
        do {
            // The loop retries when another thread replaced the attributes between get and
            // compareAndSet. It exits at once when the value is already equal.
            val current = holder.attributes.get()
            val updated = current.copy(enabled = enabled)
        } while (current != updated && !holder.attributes.compareAndSet(current, updated))
    }
}
