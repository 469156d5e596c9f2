/*
 * Draws each map frame with OpenGL ES 2 into an EGL window surface made for the given Surface,
 * using an EGL context shared from MapModelLoader. The constructor blocks until that context is
 * ready. Each draw clears to a colour derived from the default terrain, renders terrain, then the
 * overlay picture, then markers, swaps buffers and lets the GarbageCollector collect. All three
 * renderers share that collector, and release clears it before tearing down the surface and
 * context. Alpha blending stays on with a default function that withBlend can override for a
 * while.
 */
package app.render

import memory.GarbageCollector
import android.content.Context
import android.graphics.Picture
import android.opengl.EGL14
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.view.Surface
import app.marker.MarkerLayerRenderer
import app.util.ColorUtils
import com.pelvirel.maplayr.MapView
import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.model.color.Color4
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import egl.EglCore
import app.map.texture.MapModelLoader
import map.overlay.MapLayerRenderer
import terrain.TerrainRenderer

class MapGlRenderer constructor(context: Context, mapView: MapView, surface: Surface) {

    private val resources: GarbageCollector = GarbageCollector()

    // Renders the map for each frame.
    private val mapLayerRenderer = TerrainRenderer(
        resources, context, mapView
    )

    // Draws the map layers picture over the rendered map.
    private val overlayRenderer = MapLayerRenderer(resources, context)
    private val markerRenderer = MarkerLayerRenderer(resources, context)
    private val eglHelper: EglCore?
    private val eglSurface: EGLSurface?

    init {
        // Waits for the shared EGL context before creating the window surface.
        MapModelLoader.readyLatch.await()
        val sharedContext = MapModelLoader.eglContext
        eglHelper = sharedContext?.let { EglCore(it) }
        // A window surface is made only for a real context, and blending is set up after
        // makeCurrent because GL state belongs to the current context.
        eglSurface = if (eglHelper == null || eglHelper.context == EGL14.EGL_NO_CONTEXT) {
            null
        } else {
            val surface = eglHelper.createWindowSurface(surface)
            eglHelper.makeCurrent(surface)
            GLES20.glEnable(GLES20.GL_BLEND)
            setDefaultBlend()
            surface
        }
    }

    /**
     * Order matters: background, then the default terrain's mix colour, then the degree
     * transformation.
     */
    private fun computeClearColor(context: MapViewFrameContext): Color4 {
        val terrain = context.mapViewContext.map.defaultTerrain
        var color = Color4(terrain.mapBackgroundColor)
        val terrainPresentation =
            context.animatingTerrainConfigurations.configurations.terrainConfigurations
                .find { it.id == TerrainId.Default }
        // Alpha multiplies here: a background alpha of 1.0 with a mix alpha of 0.5 yields 0.5, and
        // the mix alpha is also the RGB blend weight.
        terrainPresentation?.let {
            it.mixColor.let { mixColor ->
                color = Color4(
                    ColorUtils.mix(color.rgb, mixColor.rgb, mixColor.alpha),
                    color.alpha * mixColor.alpha
                )
            }
        }
        val colorModelTransformation = terrain.tileColorTransformation
        val phase = context.effects.colorTransformationPhase
        // Applied only when both a transformation and a phase exist.
        if (colorModelTransformation != null && phase != null) {
            // The tint changes RGB only and keeps the alpha from the previous step.
            color = Color4(
                colorModelTransformation.tint(color.rgb, phase),
                color.alpha
            )
        }
        return color
    }

    fun draw(mapViewFrameContext: MapViewFrameContext, mapLayersPicture: Picture) {
        // Rendering is skipped only for a helper holding EGL_NO_CONTEXT, while the buffer swap and
        // collection below still run.
        when (eglHelper?.context) {
            EGL14.EGL_NO_CONTEXT -> {}
            else -> {
                val clearColor = computeClearColor(mapViewFrameContext)
                GLES20.glClearColor(
                    clearColor.red,
                    clearColor.green,
                    clearColor.blue,
                    clearColor.alpha
                )
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                // The call order sets the stacking, with terrain at the bottom, the overlay
                // picture over it and markers on top.
                mapLayerRenderer.render(mapViewFrameContext)
                overlayRenderer.draw(mapLayersPicture)
                markerRenderer.drawMarkers(mapViewFrameContext)
            }
        }

        eglSurface?.let { eglHelper?.swapBuffers(it) }
        // Runs once per draw call, after the swap, whichever branch was taken.
        resources.collect()
    }

    fun setViewport(width: Int, height: Int) {
        when (eglHelper?.context) {
            EGL14.EGL_NO_CONTEXT -> {}
            else -> {
                GLES20.glViewport(0, 0, width, height)
            }
        }
    }

    fun release() {
        // Clearing comes first, while the context is still current.
        resources.clearAll()
        eglHelper?.releaseCurrent()
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            eglSurface?.let { eglHelper?.destroySurface(it) }
        }
        // The context is released last, after its surface is destroyed.
        eglHelper?.release()
    }

    /**
     * Holds the default blend setup used by the constructor and lets callers swap blend factors
     * for a while.
     */
    companion object BlendState {

        private fun setDefaultBlend() {
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        }

        /**
         * Sets the given factors, runs closure, then restores SRC_ALPHA / ONE_MINUS_SRC_ALPHA even
         * if closure throws, so nested calls restore the default and not the outer factors.
         */
        fun withBlend(sourceFactor: Int, destinationFactor: Int, closure: () -> Unit) {
            try {
                GLES20.glBlendFunc(
                    sourceFactor, destinationFactor
                )
                closure.invoke()
            } finally {
                setDefaultBlend()
            }
        }
    }
}
