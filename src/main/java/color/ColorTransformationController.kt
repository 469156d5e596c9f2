package color

import app.camera.MapCamera
import app.gesture2.ExpiringValue
import com.pelvirel.maplayr.model.opengl.colortransformation.ColorTransformationMode
import com.pelvirel.maplayr.model.opengl.colortransformation.EffectsManagerState
import com.pelvirel.maplayr.model.opengl.colortransformation.LightsMode
import com.pelvirel.maplayr.model.state.MapViewState
import effects.Effects

/**
 * Resolves the day/night colour mode (the one set here, else the map's) and the map's lights
 * mode into each frame's Effects, and asks for a redraw whenever one of their values expires.
 */
class ColorTransformationController(
    private val redraw: () -> Unit,
    private val camera: () -> MapCamera?
) : ExpiringValue.ExpiryListener {

    var mode: ColorTransformationMode? = null
        set(value) {
            field = value
            redraw()
        }

    private var resolvedMode: ColorTransformationMode? = null
    private var phase: ExpiringValue<Float?>? = null
    private var resolvedLights: LightsMode? = null
    private var lights: ExpiringValue<Float?>? = null

    fun effects(): Effects {
        val activeMode = mode ?: camera()?.map?.colorTransformationMode
        if (activeMode != resolvedMode) {
            phase?.setExpiryListener(null)
            resolvedMode = activeMode
            phase = activeMode?.resolveFactor(camera)?.also { it.setExpiryListener(this) }
            // The lights follow the phase, so they are resolved again from the new one.
            resolvedLights = null
        }
        val activeLights = camera()?.map?.lightsMode
        if (activeLights != resolvedLights || lights == null) {
            lights?.setExpiryListener(null)
            resolvedLights = activeLights
            lights = activeLights?.transformPhase { phase?.get() }?.also { it.setExpiryListener(this) }
        }
        return Effects(phase?.get(), lights?.get())
    }

    override fun onExpired() = redraw()

    fun saveState() = EffectsManagerState(mode, resolvedLights)

    fun restoreState(state: MapViewState) {
        mode = state.effectsManagerState.colorTransformationMode
    }
}
