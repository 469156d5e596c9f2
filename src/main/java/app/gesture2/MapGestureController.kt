/*
 * Feeds each touch event on a map view through several gesture detectors, then tracks which kind
 * of gesture owns the touch so the camera is moved by only one kind at a time. The detectors'
 * listeners are given this controller, and its on* callbacks turn gesture data into camera
 * position manager calls, each followed by a redraw request. dispatchTouchEvent runs inside
 * runTracked, so all redraws requested while one event is handled become a single request.
 * GestureState keeps tilting apart from panning, rotating and scaling: while one is active, the
 * other's callbacks return without touching the camera.
 */
package app.gesture2

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ScrollView
import com.pelvirel.maplayr.MapView
import com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate
import com.pelvirel.maplayr.model.geometry.vector.Vector2
import gesture.PanGestureAdapter
import gesture.PanGestureDetector
import app.gesture.RotationGestureDetector
import app.gesture.TouchRotationAdapter
import scale.ScaleListener
import tap.DoubleTapListener
import tilt.TiltDetector
import tilt.TiltListener
import twofinger.TwoFingerDetector
import twofinger.TwoFingerListener

class MapGestureController(private val mapView: MapView) {

    /**
     * When set, this parent is told on ACTION_DOWN not to intercept touches and is released on
     * ACTION_UP, so a drag on the map is not taken by the scroll view.
     */
    var scrollView: ScrollView? = null

    /**
     * True from onPinch or onScaleStart until onScaleEnd; while true, dispatchTouchEvent keeps the
     * state at RotatingOrScaling even on events where rotation is not handled.
     */
    private var scrolling = false
    /**
     * True only while runTracked is running its block; scheduleRedraw reads it to decide whether
     * to defer.
     */
    private var dispatching = false
    private var redrawPending = false

    private val scaleListener = ScaleListener(mapView.context.resources.displayMetrics.density, this)
    private val scaleDetector = ScaleGestureDetector(mapView.context, scaleListener)
    private val rotationDetector = RotationGestureDetector(TouchRotationAdapter(this))
    private val panDetector = PanGestureDetector(mapView.context, PanGestureAdapter(this))
    private val gestureDetector = GestureDetector(mapView.context, DoubleTapListener(this))
    private val tiltDetector = TiltDetector(mapView.context, TiltListener(this))
    private val twoFingerDetector = TwoFingerDetector(mapView.context, TwoFingerListener(this))
    /**
     * Changed only in dispatchTouchEvent, after every detector has seen the event.
     */
    private var state = GestureState.Normal

    enum class GestureState {
        Normal,
        Tilting,
        RotatingOrScaling
    }

    /**
     * False only while Tilting; guards the pan, rotate, pinch and scale callbacks.
     */
    private fun canScale(): Boolean {
        return state == GestureState.Normal || state == GestureState.RotatingOrScaling
    }

    /**
     * False only while RotatingOrScaling; guards the three tilt callbacks.
     */
    private fun canTilt(): Boolean {
        return state == GestureState.Normal || state == GestureState.Tilting
    }

    // While a touch event is being dispatched, redraw requests are collected and issued once afterwards.
    private fun scheduleRedraw() {
        // Example: during one event onPan and the call after super dispatch both land here, both
        // set redrawPending, and runTracked then issues one requestRedraw.
        if (!dispatching) {
            mapView.requestRedraw()
        } else {
            redrawPending = true
        }
    }

    /**
     * Runs a block with redraw batching on. The flag is cleared in finally so a throwing handler
     * cannot leave redraws deferred; a redraw requested inside is then issued once, after the flag
     * is off, so it goes straight to mapView.requestRedraw().
     */
    private fun <T> runTracked(function: () -> T): T {
        dispatching = true
        val result = try {
            function()
        } finally {
            dispatching = false
        }
        if (redrawPending) {
            redrawPending = false
            scheduleRedraw()
        }
        return result
    }

    private fun updateCamera() {
        val ctrl = mapView.cameraPositionManager
        // With no frame context the method returns before both the interceptors and the redraw.
        ctrl.applyPendingInterceptors(mapView.createFrameContext() ?: return)
        scheduleRedraw()
    }

    fun onScaleEnd() {
        if (!canScale()) return
        // Cleared before the frame context checks, so the state can leave RotatingOrScaling on the
        // next event even when no fling is started.
        scrolling = false
        // The fling is computed from the current and previous drawn frames; if either is missing
        // nothing is updated and no redraw is requested.
        mapView.cameraPositionManager.updateScaleFling(
            mapView.currentDrawnMapViewFrameContext ?: return,
            mapView.previousDrawnMapViewFrameContext ?: return
        )
        scheduleRedraw()
    }

    fun onTilt(degrees: Float) {
        if (!canTilt()) return
        mapView.cameraPositionManager.resetTilt(
            mapView.createFrameContext() ?: return,
            degrees
        )
        scheduleRedraw()
    }

    fun onTiltStart() {
        if (!canTilt()) return
        mapView.cameraPositionManager.applyTiltAndMoveInterceptors(
            mapView.createFrameContext() ?: return
        )
        scheduleRedraw()
    }

    fun onTiltEnd() {
        if (!canTilt()) return
        mapView.cameraPositionManager.updateTiltFling(
            mapView.currentDrawnMapViewFrameContext ?: return,
            mapView.previousDrawnMapViewFrameContext ?: return
        )
        scheduleRedraw()
    }

    /**
     * No state guard, so this runs whichever gesture currently owns the touch.
     */
    fun onDoubleTapZoom(focalPoint: ScreenPointCoordinate) {
        mapView.cameraPositionManager.onTwoFingerTap(
            mapView.createFrameContext() ?: return,
            focalPoint
        )
        scheduleRedraw()
    }

    fun dispatchTouchEvent(motionEvent: MotionEvent, callSuperDispatchTouchEvent: (MotionEvent) -> Boolean) =
        runTracked {
            val eventTime = motionEvent.eventTime

            // Both ACTION_DOWN steps run before any detector sees the event, so pending camera
            // interceptors are applied to the camera that the new gesture starts from.
            if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                scrollView?.requestDisallowInterceptTouchEvent(true)
            }
            if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                updateCamera()
            }
            // Every detector is called on every event, with no short-circuit, so none misses an
            // event because another one handled it.
            val twoFingerHandled = twoFingerDetector.onTouchEvent(motionEvent)
            // When mapView.createFrameContext() is null the rotation and pan detectors are not given this event and
            // count as unhandled.
            val rotationHandled = mapView.createFrameContext()?.let { rotationDetector.onTouchEvent(motionEvent, it) } ?: false
            val panHandled = mapView.createFrameContext()?.let { panDetector.onTouchEvent(motionEvent, it) } ?: false
            val scaling = scaleDetector.onTouchEvent(motionEvent)
            val doubleTapHandled = gestureDetector.onTouchEvent(motionEvent)
            val tiltHandled = tiltDetector.onTouchEvent(motionEvent, eventTime)

            // Example: in Normal, an event where twoFingerHandled and rotationHandled are both
            // true goes to Tilting, since the two-finger check comes first.
            if (state == GestureState.Normal) {
                if (twoFingerHandled) {
                    state = GestureState.Tilting
                } else if (rotationHandled || scrolling) {
                    state = GestureState.RotatingOrScaling
                }
            } else if (state == GestureState.Tilting) {
                // Leaving Tilting cancels pan and resets rotation and scale tracking, so those
                // gestures do not carry on from state gathered during the tilt.
                if (!twoFingerHandled) {
                    state = GestureState.Normal
                    panDetector.cancel()
                    rotationDetector.reset()
                    scaleListener.reset()
                }
            } else if (state == GestureState.RotatingOrScaling) {
                // scrolling also holds this state. It is set by onPinch and onScaleStart and cleared
                // only by onScaleEnd.
                if (!rotationHandled && !scrolling) {
                    state = GestureState.Normal
                    // Leaving RotatingOrScaling resets the two-finger detector so its tracking
                    // starts over.
                    twoFingerDetector.reset()
                }
            }

            if (motionEvent.actionMasked == MotionEvent.ACTION_UP) {
                scrollView?.requestDisallowInterceptTouchEvent(false)
            }
            // The default dispatch runs after the gesture state is settled, so its result does not
            // affect the state chosen for this event.
            val retval = callSuperDispatchTouchEvent(motionEvent)
            // Inside runTracked this only marks a redraw as pending; the real request follows once
            // the block ends.
            scheduleRedraw()
            // ACTION_DOWN is always reported as handled, which makes Android send the rest of the
            // gesture to this view even when no detector claimed the down event.
            return@runTracked retval || motionEvent.actionMasked == MotionEvent.ACTION_DOWN ||
                twoFingerHandled || panHandled || scaling ||
                rotationHandled || doubleTapHandled || tiltHandled
        }

    /**
     * Like onDoubleTapZoom, this has no state guard and runs in any state.
     */
    fun onDoubleTap(focalPoint: ScreenPointCoordinate) {
        mapView.cameraPositionManager.onOneFingerTap(
            mapView.createFrameContext() ?: return,
            focalPoint
        )
        scheduleRedraw()
    }

    /**
     * The delta is passed on unchanged; a missing frame context drops this pan step without a
     * redraw.
     */
    fun onPan(delta: Vector2) {
        if (!canScale()) return
        mapView.cameraPositionManager.panBy(
            mapView.createFrameContext() ?: return,
            delta
        )
        scheduleRedraw()
    }

    fun onPanStart() {
        if (!canScale()) return
        mapView.cameraPositionManager.applyPanInterceptors(
            mapView.createFrameContext() ?: return
        ); scheduleRedraw()
    }

    /**
     * Uses the same fling pattern as onScaleEnd but leaves scrolling unchanged.
     */
    fun onPanEnd() {
        if (!canScale()) return
        mapView.cameraPositionManager.updatePanFling(
            mapView.currentDrawnMapViewFrameContext ?: return,
            mapView.previousDrawnMapViewFrameContext ?: return
        )
        scheduleRedraw()
    }

    /**
     * The angle and focal point come straight from the caller; rotation is refused while Tilting.
     */
    fun onRotate(angle: Float, focalPoint: Vector2) {
        if (!canScale()) return
        mapView.cameraPositionManager.rotateAround(
            mapView.createFrameContext() ?: return,
            angle,
            focalPoint
        )
        scheduleRedraw()
    }

    fun onRotateStart() {
        if (!canScale()) return
        mapView.cameraPositionManager.applyRotateInterceptors(
            mapView.createFrameContext() ?: return
        )
        scheduleRedraw()
    }

    fun onRotateEnd() {
        if (!canScale()) return
        mapView.cameraPositionManager.updateRotateFling(
            mapView.currentDrawnMapViewFrameContext ?: return,
            mapView.previousDrawnMapViewFrameContext ?: return
        )
        scheduleRedraw()
    }

    fun onPinch(scaleFactor: Float, focalPoint: ScreenPointCoordinate) {
        if (!canScale()) return
        // scrolling is set before the null check, so it stays set even when mapView.createFrameContext() is null
        // and nothing is scaled.
        scrolling = true
        mapView.cameraPositionManager.scaleAround(
            mapView.createFrameContext() ?: return,
            scaleFactor,
            focalPoint
        )
        scheduleRedraw()
    }

    fun onScaleStart() {
        if (!canScale()) return
        // As in onPinch, this is set before the frame context check, so the state holds even if
        // the camera call is skipped.
        scrolling = true
        mapView.cameraPositionManager.onTapGesture(
            mapView.createFrameContext() ?: return
        )
        scheduleRedraw()
    }
}
