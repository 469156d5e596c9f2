/*
 * Hosts an OpenGL map surface with an overlay view layer above it, and builds each frame's state
 * from the camera, level, stroke style, marker and colour controllers. Setting map observes its
 * state so that changes request a redraw, and most setters also request one. drawFrame builds a
 * MapViewFrameContext from one timestamp, after first letting frame providers build their own. It
 * stores the current and previous frames and hands the frame to draw listeners and the overlay.
 * Rendering goes through the surface view's orchestrator; while that is null, redraw and render
 * requests do nothing.
 */
package com.pelvirel.maplayr

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import app.camera.CameraController
import app.camera.EnclosingCircle
import app.camera.MapCamera
import color.ColorTransformationController
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.map.Building
import com.pelvirel.maplayr.model.map.Level
import com.pelvirel.maplayr.model.map.Map
import com.pelvirel.maplayr.model.opengl.colortransformation.ColorTransformationMode
import com.pelvirel.maplayr.model.opengl.locationmarker.LocationMarker
import com.pelvirel.maplayr.model.state.MapViewState
import focus.FocusedBuildingController
import app.gesture2.BuildingFocusListener
import app.gesture2.MapGestureController
import app.map.texture.MapModelLoader
import app.marker.MarkerTracker
import app.map.MapContext
import app.map.ValueObserver
import map.overlay.MapOverlayView
import app.path.StrokeStyle
import app.path.StrokeStyleHolder
import app.render.MapSurfaceView
import app.terrain.TerrainManager

class MapView(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    /**
     * Pixels per one dp, e.g. 3.0 on a display at three times the baseline density; passed to the
     * camera controller.
     */
    private val density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics)
    private val focusedBuildingController = FocusedBuildingController()
    private val levelSelector = TerrainManager()
    private val shapeRepository = StrokeStyleHolder()
    private val locationMarkerRenderer = MarkerTracker(this)
    private val touchHandler = MapGestureController(this)
    internal val cameraPositionManager = CameraController(density)
    /**
     * Given lambdas rather than values, so whenever it needs them it can request a redraw and read
     * the current camera, which is null while no map state exists.
     */
    private val colorTransformationController = ColorTransformationController({requestRedraw()}, {mapViewContext})

    internal val mapOpenGLSurfaceView =
        MapSurfaceView(context, this).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

    internal val rootMapLayer =
        MapOverlayView(context, this).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

    var map: Map? = null
        set(value) {
            // The old map's observer is removed first, so a replaced map no longer triggers
            // redraws.
            field?.state?.removeObserver(mapChangeListener)
            // Only observe the new map once its state is available
            if (value?.state?.value != null) {
                MapModelLoader.onMapAttached()
                value.state.addObserver(mapChangeListener)
            }
            // The map is stored even when it is not observed; a map whose state was null here then
            // gets no redraw from its later changes.
            field = value
            requestRedraw()
        }

    private val mapChangeListener = object : ValueObserver<MapContext> {
        override fun onChanged(newValue: MapContext) {
            requestRedraw()
        }
    }

    /**
     * Built anew on each read; null without a map or state value, which makes frame creation,
     * moveCamera and drawFrame return early.
     */
    private val mapViewContext: MapCamera?
        get() {
            return MapCamera(map?.state?.value ?: return null, this)
        }

    /**
     * Set only by drawFrame; previousDrawnMapViewFrameContext holds the frame recorded just before
     * it.
     */
    internal var currentDrawnMapViewFrameContext: MapViewFrameContext? = null
        private set

    internal var previousDrawnMapViewFrameContext: MapViewFrameContext? = null
        private set

    private val frameProviders = ArrayList<FrameProvider>()
    private val drawListeners = ArrayList<DrawListener>()

    init {
        // The overlay is added second, so it lies above the GL surface and is offered touches
        // first.
        addView(mapOpenGLSurfaceView)
        addView(rootMapLayer)
        // The focused-building controller is the only frame provider registered.
        frameProviders += focusedBuildingController
    }

    fun addFocusedBuildingListener(focusedBuildingListener: BuildingFocusListener) =
        focusedBuildingController.addListener(focusedBuildingListener)

    fun addLocationMarker(locationMarker: LocationMarker) = locationMarkerRenderer.addMarker(locationMarker)

    /**
     * The gesture controller sees every event first and gets a callback that passes the event on
     * to the default dispatch.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean = touchHandler.dispatchTouchEvent(event) {
        super.dispatchTouchEvent(it)
    }

    fun addMapLayer(mapLayer: View) {
        rootMapLayer.addView(mapLayer)
    }

    fun reset() {
        levelSelector.showDefault()
        requestRedraw()
    }

    var shapes: List<StrokeStyle>
        get() = shapeRepository.strokeStyles
        set(value) {
            shapeRepository.strokeStyles = value
            requestRedraw()
        }

    var parentScrollView: ScrollView?
        get() = touchHandler.scrollView
        set(value) {
            touchHandler.scrollView = value
        }

    var safeAreaInsets: Rect = Rect(0, 0, 0, 0)
        set(value) {
            field = value
            requestRedraw()
        }

    fun createViewport(coordinates: List<GeographicCoordinate>): EnclosingCircle? {
        // Null without a map; otherwise the smallest circle around the coordinates in the map's
        // projection.
        val map = map ?: return null

        return EnclosingCircle.fromCoordinates(coordinates, map.state.value.geographicProjection)
    }

    @SuppressLint("WrongCall")
    fun drawFrame(): MapViewFrameContext? {
        // One timestamp is shared by the providers' frames and this frame, so animated state
        // matches across them.
        val now = System.nanoTime()

        for (frameProvider in frameProviders) {
            // A builder is passed instead of a frame, so each provider decides whether to build
            // one.
            frameProvider.provideFrame { createFrameContext(now) }
        }

        // Without map state nothing is recorded and null is returned.
        val frameContext = createFrameContext(now) ?: return null

        // Frames are recorded even at zero size; only the listeners and the overlay are skipped
        // then.
        previousDrawnMapViewFrameContext = currentDrawnMapViewFrameContext
        currentDrawnMapViewFrameContext = frameContext

        // A view not yet laid out, with width 0, still updates the current frame but returns null.
        if (frameContext.mapViewContext.width > 0 && frameContext.mapViewContext.height > 0) {
            for (listener in drawListeners) {
                listener.onDraw(frameContext)
            }

            rootMapLayer.onDraw(frameContext)

            return frameContext
        } else {
            return null
        }
    }

    /**
     * Every controller's state is computed at the same time value, which defaults to now.
     */
    internal fun createFrameContext(time: Long = System.nanoTime()): MapViewFrameContext? {
        val mapViewContext = mapViewContext
        return if (mapViewContext == null) {
            null
        } else {

            val cameraPositionState = cameraPositionManager.computeCameraState(time, mapViewContext)
            val terrainState = levelSelector.stateAt(time)
            val shapeRenderInfo = shapeRepository.strokeStyles
            val locationMarkerRenders = locationMarkerRenderer.computeFrames(time)

            MapViewFrameContext(
                time,
                mapViewContext,
                cameraPositionState,
                terrainState,
                shapeRenderInfo,
                locationMarkerRenders,
                colorTransformationController.effects(),
                )
        }
    }

    fun moveCamera(
        coordinate: GeographicCoordinate? = null,
        headingDegrees: Double? = null,
        tilt: Double? = null,
        duration: Double = 0.0,
        altitude: Double? = null,
        enableFastZoom: Boolean = false,
        padding: Double = 0.0
    ) {
        // Returns without moving when no map state exists. Only whether duration is positive
        // reaches the controller: durations of 2.0 and 0.1 both pass true, and 0.0 passes
        // enableFastZoom.
        val currentFrameContext = createFrameContext() ?: return

        // The altitude is the distance in metres to fit around the coordinate (null keeps the
        // current span), with padding pixels kept free at each edge of the view; a positive
        // duration animates the move.
        cameraPositionManager
            .moveToCoordinate(currentFrameContext, coordinate, headingDegrees, altitude, padding, tilt, duration > 0.0 || enableFastZoom)

        requestRedraw()
    }

    fun renderFrame(mapViewFrameContext: MapViewFrameContext) {
        // Does nothing while the surface has no orchestrator.
        mapOpenGLSurfaceView.mapViewRenderOrchestrator?.drawFrame(mapViewFrameContext)
    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        // Expects the Bundle written by onSaveInstanceState below, under the same keys.
        val bundle = parcelable as Bundle
        val superState = bundle.getParcelable<Parcelable>("super")
        val viewState = bundle.getParcelable<MapViewState>("map_view_state")

        // Without map_view_state, as when no frame could be drawn at save time, all controllers
        // are left as they are.
        viewState?.let {
            cameraPositionManager.setMapViewState(it)
            levelSelector.bindMapView(it)
            focusedBuildingController.restoreState(it)
            colorTransformationController.restoreState(it)
        }

        // The parent receives only its own state, unwrapped from the bundle.
        super.onRestoreInstanceState(superState)
    }

    @SuppressLint("WrongCall")
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable("super", super.onSaveInstanceState())

        // Draws a frame to capture the current camera state, which also runs the draw listeners
        // and the overlay. Without a map, or at zero size, only the parent state is saved.
        val frameContext = drawFrame()
        if (frameContext != null) {
            val parcel = MapViewState(
                frameContext.cameraPositionState,
                levelSelector.getTerrainState(),
                focusedBuildingController.saveState(),
                colorTransformationController.saveState(),
            )
            bundle.putParcelable("map_view_state", parcel)
        }
        return bundle
    }

    fun requestRedraw() {
        mapOpenGLSurfaceView.mapViewRenderOrchestrator?.invalidateRoot()
    }

    fun setColorTransformationMode(mode: ColorTransformationMode?) {
        // No redraw is requested here; the controller holds requestRedraw from construction.
        colorTransformationController.mode = mode
    }

    fun postRedraw() {
        mapOpenGLSurfaceView.mapViewRenderOrchestrator?.postInvalidateRoot()
    }

    fun removeMapLayer(mapLayer: View) {
        rootMapLayer.removeView(mapLayer)
    }

    /**
     * Called once per drawFrame, before the main frame is built, with a builder for a context at
     * the same time.
     */
    interface FrameProvider {
        fun provideFrame(createFrame: () -> MapViewFrameContext?)
    }

    /**
     * Called only for frames with positive width and height, before the overlay draws.
     */
    interface DrawListener {
        fun onDraw(frameContext: MapViewFrameContext)
    }

    fun selectBuildingLevel(building: Building, level: Level) {
        levelSelector.selectLevel(building, level)
        requestRedraw()
    }


}
