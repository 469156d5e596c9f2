/*
 * Keeps the map camera as a base state plus up to seven optional per-gesture transforms that are
 * layered on top each frame. Direct gestures (pan, rotate, scale, tilt, instant move) replace the
 * base `stateSource` with a state computed from the current frame. Flings are built from two drawn
 * frames, and tap zooms and animated moves from an animation; each is stored in its own slot.
 * `computeCameraState` reads base plus slots without changing anything, while `applyInterceptors`
 * bakes chosen slots into a new base and clears them. Most tap and move entry points bake all
 * pending slots before installing a new one.
 */
package app.camera

import app.fling.AngularFlingAnimator
import app.fling.FlingAnimator
import app.geometry.matrix.Matrix4
import vector.Vector3
import app.terrain.TerrainManager
import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate
import com.pelvirel.maplayr.model.geometry.vector.Vector2
import com.pelvirel.maplayr.model.opengl.camera.movement.animation.Animation
import com.pelvirel.maplayr.model.state.MapViewState
import kotlin.math.abs
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.tan
import kotlin.reflect.KMutableProperty0

/**
 * Controls the state of the camera, providing methods for making changes to it through user interaction
 * like panning, rotation, scaling etc, maintaining its state, as well as animating changes in
 * response to physics like animating the flings after pan and scale
 */
class CameraController(private val flingFactor: Float) {

    /**
     * One slot per gesture kind, each holding at most one pending transform; null means nothing
     * pending, and a new value silently replaces the old one. `computeCameraState` and
     * `applyAllInterceptors` walk the slots in this declaration order, so later slots see the
     * output of earlier ones.
     */
    private var panCameraPositionInterceptor: CameraPositionTransform? = null
    private var rotateCameraPositionInterceptor: CameraPositionTransform? = null
    private var scaleCameraPositionInterceptor: CameraPositionTransform? = null
    private var oneFingerTapCameraPositionInterceptor: CameraPositionTransform? = null
    private var twoFingerTapCameraPositionInterceptor: CameraPositionTransform? = null
    private var tiltCameraPositionInterceptor: CameraPositionTransform? = null
    private var moveCameraPositionInterceptor: CameraPositionTransform? = null

    /**
     * The last explicitly applied camera state; the pending interceptors are applied on top of it
     * in [CameraController.computeCameraState].
     */
    private var stateSource: CameraPositionProvider = CameraPositionProvider.FullExtentCameraProvider

    /**
     * Builders that turn frame contexts and gesture input into either a new base `CameraPosition`
     * or a time-driven `CameraPositionTransform`; they read no controller fields, and animated
     * ones start their clock at `System.nanoTime()` when built.
     */
    companion object Factory {
        /**
         * Every null argument falls back to the frame's current value: `coordinate` to the
         * camera's geographic coordinate, `rotation` (converted from degrees to radians) to the
         * current rotation, `minDistance` to `context.span`, and `tilt` (used without conversion)
         * to the current tilt; `maxDistance` is always taken as given.
         */
        private fun buildMoveToTarget(
            context: MapViewFrameContext,
            coordinate: GeographicCoordinate?,
            rotation: Double?,
            minDistance: Double?,
            maxDistance: Double,
            tilt: Double?
        ) = CameraPositionProvider.CoordinateCameraProvider(
            coordinate ?: context.cameraPositionGeographicCoordinate,
            rotation?.let { Math.toRadians(it).toFloat() } ?: context.cameraPosition.rotation,
            minDistance ?: context.span,
            maxDistance,
            tilt?.let { it.toFloat() } ?: context.cameraPosition.tilt
        )

        /**
         * Creates a new camera position state relative to the current view state which
         * moves the lateral position by the given [delta] vector
         */
        private fun buildPanState(context: MapViewFrameContext, delta: Vector2) =
            context.cameraPosition.copyWithLateralPosition(newPosition = context.cameraPosition.lateralPosition-delta)

        /**
         * Velocity is lateral displacement between the two frames divided by their time gap, where
         * frame times are nanoseconds. For example, moving 50 units over 16,000,000 ns gives 50 /
         * 0.016 = 3125 units per second.
         */
        private fun buildPanFling(flingFactor: Float, finalFrame: MapViewFrameContext, startFrame: MapViewFrameContext): CameraPositionTransform? {
            val deltaPos = (finalFrame.cameraPosition.lateralPosition - startFrame.cameraPosition.lateralPosition) / ((finalFrame.time - startFrame.time) / 1_000_000_000f)

            // Velocities of 0.001 or less produce no fling; the null result also clears any pan
            // fling already stored by `updatePanFling`.
            return if (deltaPos.length() > 0.001) {
                val halfScreenWidth = finalFrame.mapViewContext.viewSize.x / 2f
                val centre = finalFrame.mapViewContext.viewSize.y / 2f
                // The `safety` value is the world-space distance between two screen points
                // `flingFactor` pixels apart on the view's centre row, so it grows as the camera
                // zooms out and is passed to both axis animators.
                val vector = finalFrame.toWorldPosition(ScreenPointCoordinate(halfScreenWidth - flingFactor / 2, centre))
                val vectorPlusOnePixel =
                    finalFrame.toWorldPosition(ScreenPointCoordinate(halfScreenWidth + flingFactor / 2, centre))
                val safety = vectorPlusOnePixel.minus(vector).length()

                val bounds = finalFrame.mapViewContext.map.positionBounds

                // Each axis gets its own animator starting at the final frame's position and
                // velocity, limited to the map's `positionBounds` on that axis.
                val xFling = FlingAnimator(
                    finalFrame.cameraPosition.x,
                    deltaPos.x,
                    0.995f,
                    safety,
                    FlingAnimator.Limits(bounds.topLeft.x, bounds.bottomRight.x)
                )
                val yFling = FlingAnimator(
                    finalFrame.cameraPosition.y,
                    deltaPos.y,
                    0.995f,
                    safety,
                    FlingAnimator.Limits(bounds.topLeft.y, bounds.bottomRight.y)
                )
                // One shared linear animation runs for the longer of the two axis durations,
                // floored at zero.
                val animation = Animation(
                    System.nanoTime(),
                    max(max(xFling.duration(), yFling.duration()), 0f),
                    Animation.TimingFunction.Linear
                )

                return object : CameraPositionTransform {
                    override fun transform(
                        previous: CameraPosition,
                        time: Long,
                        mapViewContext: MapCamera
                    ): CameraPosition {
                        // The fling is applied as an offset (animated position minus the position
                        // at release) added to `previous`, so it moves whatever base it is layered
                        // on rather than forcing an absolute position. `isAnimating` is OR-ed so
                        // any running transform keeps the whole chain marked as animating.
                        val animatedVectorX =
                            previous.lateralPosition.x + xFling.positionAt(animation.elapsedTime(time)) - finalFrame.cameraPosition.x
                        val animatedVectorY =
                            previous.lateralPosition.y + yFling.positionAt(animation.elapsedTime(time)) - finalFrame.cameraPosition.y
                        return previous.copyWithLateralPosition(
                            newPosition = Vector2(animatedVectorX, animatedVectorY),
                            newAnimating = previous.isAnimating || animation.isRunning(time)
                        )
                    }
                }
            } else {
                null
            }
        }

        /**
         * Creates a new camera position state relative to the current view state which
         * rotates the camera about the [centreOfRotation] by [radians] radians
         */
        private fun buildRotateState(context: MapViewFrameContext, radians: Float, centreOfRotation: Vector2): CameraPosition {
            // `centre` is the camera's offset from the pivot. Rotating that offset about the z
            // axis and then translating by its negation leaves only the change in offset, which is
            // added to the camera position so the camera orbits the pivot while its rotation is
            // reduced by the same angle.
            val centre = Vector3(
                context.cameraPosition.lateralPosition - centreOfRotation, 0f
            )
            val newLateralPosition = centre
                .transform(Matrix4.rotate(Vector3(0.0f, 0.0f, 1.0f), radians))
                .transform(Matrix4.translate(centre.negate()))
            return context.cameraPosition.copyWithLateralPosition(
                newPosition = context.cameraPosition.lateralPosition+ newLateralPosition,
                newRotation = context.cameraPosition.rotation - radians
            )
        }

        private fun buildRotateFling(finalFrame: MapViewFrameContext, startFrame: MapViewFrameContext): CameraPositionTransform? {
            val limit = Math.toRadians(10.0)
            // Angular velocity in radians per second. A fling starts only above 10 degrees per
            // second (about 0.1745 rad/s); for example, 0.01 rad over 0.05 s is 0.2 rad/s, which
            // qualifies.
            val deltaRadians = ((finalFrame.cameraPosition.rotation - startFrame.cameraPosition.rotation) / ((finalFrame.time - startFrame.time) / 1_000_000_000.0)).toFloat()
            return if (abs(deltaRadians) > limit) {
                val safetyMargin = Math.toRadians(0.5).toFloat()

                val rotationFling = AngularFlingAnimator(
                    finalFrame.cameraPosition.rotation,
                    deltaRadians,
                    0.995f,
                    safetyMargin
                )

                val animation = Animation(System.nanoTime(), max(rotationFling.duration(), 0f), Animation.TimingFunction.Linear)

                return object : CameraPositionTransform {
                    override fun transform(
                        previous: CameraPosition,
                        time: Long,
                        mapViewContext: MapCamera
                    ): CameraPosition {
                        // Unlike the pan fling, this writes an absolute rotation, so it overrides
                        // any rotation coming from the base state or from the pan slot before it.
                        val adjustedRotation = rotationFling.positionAt(animation.elapsedTime(time))
                        return previous.copy(
                            rotation = adjustedRotation,
                            isAnimating = previous.isAnimating ||
                                animation.isRunning(time)
                        )
                    }
                }
            } else {
                null
            }
        }

        /**
         * Creates a new camera position state relative to the current view state which
         * scales the camera about the [scaleFocalPoint] by [scale]
         */
        private fun buildScaleState(context: MapViewFrameContext, scale: Float, scaleFocalPoint: ScreenPointCoordinate): CameraPosition {
            val lateralPosition = computeScaleMatrix(
                context,
                context.cameraPosition.lateralPosition,
                scale,
                scaleFocalPoint
            )
            // Dividing by `scale` means a scale of 2 halves the elevation. If the result falls
            // outside the inclusive elevation bounds, the whole step is rejected and the lateral
            // shift is dropped as well.
            val newElevation = context.cameraPosition.elevation / scale
            return if (
                newElevation
                in
                context.mapViewContext.elevationBounds.minimum..
                    context.mapViewContext.elevationBounds.maximum
            ) {
                context.cameraPosition.copyWithLateralPosition(
                    newPosition = context.cameraPosition.lateralPosition-lateralPosition,
                    newHeight = newElevation
                )
            } else {
                context.cameraPosition
            }
        }

        private fun buildScaleFling(finalFrame: MapViewFrameContext, startFrame: MapViewFrameContext): CameraPositionTransform? {
            val limit = 0.5f
            // Zoom speed is measured in log2 of elevation per second, i.e. doublings per second.
            // For example, going from 1000 to 500 over 0.5 s gives -1 / 0.5 = -2, whose magnitude
            // exceeds the 0.5 limit, so a fling starts.
            val scaleChange = (log2(finalFrame.cameraPosition.elevation) - log2(startFrame.cameraPosition.elevation)) / ((finalFrame.time - startFrame.time) / 1_000_000_000.0f)
            return if (abs(scaleChange) > limit) {
                val safety = 0.01f

                val bounds = finalFrame.mapViewContext.elevationBounds
                // The fling runs in log2 space, between log2 of the elevation bounds.
                val fling = FlingAnimator(
                    log2(finalFrame.cameraPosition.elevation),
                    scaleChange,
                    0.99f,
                    safety,
                    FlingAnimator.Limits(log2(bounds.minimum), log2(bounds.maximum))
                )
                val animation = Animation(System.nanoTime(), max(fling.duration(), 0f), Animation.TimingFunction.Linear)
                return object : CameraPositionTransform {
                    override fun transform(
                        previous: CameraPosition,
                        time: Long,
                        mapViewContext: MapCamera
                    ): CameraPosition {
                        // The fling position is converted back with 2^x and written as an absolute
                        // elevation.
                        val scaleCoefficient = fling.positionAt(animation.elapsedTime(time))
                        return previous.copy(
                            elevation = 2.0.pow(scaleCoefficient.toDouble()).toFloat(),
                            isAnimating = previous.isAnimating ||
                                animation.isRunning(time)
                        )
                    }
                }
            } else {
                null
            }
        }

        /**
         * Creates a new camera position state relative to the current view state which
         * alters the camera tilt of the camera by [deltaY]
         */
        private fun buildTiltState(context: MapViewFrameContext, deltaY: Float): CameraPosition {
            // Vertical drag maps linearly to tilt. With density 2, `scale` is -0.7853982 / 200 ≈
            // -0.003927, so a deltaY of 100 raises tilt by about 0.3927. No bounds are applied
            // here, unlike the fling's limits.
            val scale = -0.7853982f / (context.mapViewContext.density * 100.0f)
            val tilt = deltaY * scale
            return context.cameraPosition.copy(tilt = context.cameraPosition.tilt - tilt)
        }

        private fun buildTiltFling(finalFrame: MapViewFrameContext, startFrame: MapViewFrameContext): CameraPositionTransform? {
            val limit = Math.toRadians(1.0)
            val scaleChange = ((finalFrame.cameraPosition.tilt - startFrame.cameraPosition.tilt) / ((finalFrame.time - startFrame.time) / 1_000_000_000.0)).toFloat()
            // This uses `>=`, whereas the other flings require strictly greater than their limit;
            // the limit is 1 degree per second expressed in radians.
            return if (abs(scaleChange) >= limit) {
                val safety = 0.001f

                // Tilt flings are limited to the range from -0.7853982 to 0 and write tilt as an
                // absolute value.
                val fling = FlingAnimator(
                    finalFrame.cameraPosition.tilt,
                    scaleChange,
                    0.995f,
                    safety,
                    FlingAnimator.Limits(-0.7853982f, 0.0f)
                )
                val animation = Animation(System.nanoTime(), max(fling.duration(), 0f), Animation.TimingFunction.Linear)
                return object : CameraPositionTransform {
                    override fun transform(
                        previous: CameraPosition,
                        time: Long,
                        mapViewContext: MapCamera
                    ): CameraPosition {
                        val scaleCoefficient = fling.positionAt(animation.elapsedTime(time))
                        return previous.copy(
                            tilt = scaleCoefficient,
                            isAnimating = previous.isAnimating ||
                                animation.isRunning(time)
                        )
                    }
                }
            } else {
                null
            }
        }

        /**
         * Returns a provider rather than a position, so the target is resolved each time `provide`
         * is called with the map camera at that moment; the null fallbacks are captured from
         * `context` now.
         */
        private fun buildMoveToState(
            context: MapViewFrameContext,
            coordinate: GeographicCoordinate?,
            rotation: Double?,
            minDistance: Double?,
            maxDistance: Double,
            tilt: Double?
        ): CameraPositionProvider = buildMoveToTarget(context, coordinate, rotation, minDistance, maxDistance, tilt)

        private fun buildAnimatedMoveTo(
            context: MapViewFrameContext,
            coordinate: GeographicCoordinate?,
            rotation: Double?,
            minDistance: Double?,
            maxDistance: Double,
            tilt: Double?
        ): CameraPositionTransform {
            val animation = Animation(System.nanoTime(), 0.3f, Animation.TimingFunction.EaseInOut)
            return object : CameraPositionTransform {
                override fun transform(
                    previous: CameraPosition,
                    time: Long,
                    mapViewContext: MapCamera
                ): CameraPosition {
                    // `start` is fixed at the frame that began the move, but the end target is
                    // re-resolved every frame against the current map camera.
                    val start = context.cameraPosition
                    val end = buildMoveToTarget(
                        context, coordinate, rotation, minDistance, maxDistance, tilt
                    ).provide(mapViewContext)

                    val lateralPositionOffset =
                        end.lateralPosition - start.lateralPosition
                    // The fraction of the start-to-end difference is added to `previous`. The
                    // result reaches the target only when `previous` equals `start`, which
                    // `moveToCoordinate` prepares by baking all slots first.
                    val lateralPosition = ((lateralPositionOffset * animation.valueAt(time)) + previous.lateralPosition)
                    val elevationOffset = end.elevation - start.elevation
                    val elevation = (previous.elevation + (elevationOffset * animation.valueAt(time)))

                    val rotationOffset = end.rotation - start.rotation
                    // Rotation is interpolated as a plain difference with no wrap-around.
                    val rotation = previous.rotation + rotationOffset * animation.valueAt(time)

                    val tilt = previous.tilt + (end.tilt-start.tilt) * animation.valueAt(time)

                    return CameraPosition(
                        lateralPosition,
                        elevation,
                        rotation,
                        tilt,
                        previous.isAnimating || animation.isRunning(time)
                    )
                }
            }
        }

        private fun buildZoomAt(startFrame: MapViewFrameContext, zoomPoint: ScreenPointCoordinate, zoomFactor: Float): CameraPositionTransform? {
            // `zoomFactor` 2 halves the elevation and 0.5 doubles it, clamped to the bounds. For
            // example, elevation 100, factor 2 and minimum 80 gives a target of 80.
            val targetElevation = startFrame.mapViewContext.clampToElevationBounds(startFrame.cameraPosition.elevation / zoomFactor)
            val finalCameraPosition = startFrame.cameraPosition.copy(elevation = targetElevation)
            val focalPointVector = startFrame.toWorldPosition(zoomPoint)
            val newFocalPointVector =
                zoomPoint.unproject(finalCameraPosition.viewProjectionMatrix(startFrame.mapViewContext).invert(), startFrame.mapViewContext.viewSize.x, startFrame.mapViewContext.viewSize.y)
            // The difference between the world point under `zoomPoint` now and at the target
            // elevation is the lateral shift that keeps that point under the tap.
            val deltaPos = focalPointVector - newFocalPointVector
            val deltaZ = targetElevation - startFrame.cameraPosition.elevation

            // When clamping leaves the elevation unchanged (already at the bound), no animation is
            // created and the tap does nothing.
            return if (abs(deltaZ) > 0.0f) {
                val animation = Animation(System.nanoTime(), 0.25f, Animation.TimingFunction.Linear)
                return object : CameraPositionTransform {
                    override fun transform(
                        previous: CameraPosition,
                        time: Long,
                        mapViewContext: MapCamera
                    ): CameraPosition {
                        return previous.copyWithLateralPosition(
                            newPosition = previous.lateralPosition+ (deltaPos * animation.valueAt(time)),
                            newHeight = previous.elevation + (deltaZ * (animation.valueAt(time))),
                            newAnimating = previous.isAnimating ||
                                animation.isRunning(time)
                        )
                    }
                }
            } else {
                null
            }
        }

        /**
         * Takes the camera's offset from the world point under the focal point, scales it
         * uniformly, then translates by the unscaled offset's negation. This returns the change in
         * offset, which `buildScaleState` subtracts from the camera position.
         */
        private fun computeScaleMatrix(context: MapViewFrameContext, lateralPosition: Vector2, scale: Float, scaleFocalPoint: ScreenPointCoordinate): Vector3 {
            val centre = context.toWorldPosition(scaleFocalPoint)
            val offset = Vector3(
                lateralPosition- centre, 0f
            )
            return offset
                .transform(Matrix4.uniformScale(scale))
                .transform(Matrix4.translate(offset.negate()))
        }
    }

    /**
     * Passes the state source through each pending interceptor in turn, ending with
     * [CameraPositionTransform.RotationClampTransform].
     */
    fun computeCameraState(time: Long, mapViewContext: MapCamera): CameraPosition {
        // Evaluated for rendering at `time`; nothing is cleared, so calling it repeatedly is
        // side-effect free. Null slots are dropped, and the rotation clamp is always applied last.
        return listOfNotNull(
            panCameraPositionInterceptor,
            rotateCameraPositionInterceptor,
            scaleCameraPositionInterceptor,
            oneFingerTapCameraPositionInterceptor,
            twoFingerTapCameraPositionInterceptor,
            tiltCameraPositionInterceptor,
            moveCameraPositionInterceptor,
            CameraPositionTransform.RotationClampTransform
        ).fold(stateSource.provide(mapViewContext)) { cameraState, transform ->
            transform
                .transform(cameraState, time, mapViewContext)
        }
    }

    /**
     * Folds the given pending interceptors into the state source, clearing each one that is applied.
     */
    private fun applyInterceptors(
        context: MapViewFrameContext,
        vararg extractedProperty: KMutableProperty0<CameraPositionTransform?>
    ) {
        // Slots are applied in the vararg order, starting from the current base state.
        val cameraState = extractedProperty.fold(stateSource.provide(context.mapViewContext)) { previousCameraState, property ->
            val function = property.get()
            // The slot is cleared before its transform runs, so each pending transform is applied
            // exactly once. Baking captures its value at `context.time`, which also stops any
            // fling or animation at that point.
            if (function != null) {
                property.set(null)
                function.transform(previousCameraState, context.time, context.mapViewContext) ?: previousCameraState
            } else {
                previousCameraState
            }
        }

        // The clamped result becomes the new base; slots not named in this call stay pending and
        // keep layering on top of it.
        stateSource =
            CameraPositionTransform.RotationClampTransform.transform(cameraState, context.time, context.mapViewContext).toProvider()
    }

    /**
     * Holds this controller's monitor; the other callers of `applyInterceptors` do not.
     */
    @Synchronized
    private fun applyAllInterceptors(context: MapViewFrameContext) {
        applyInterceptors(
            context,
            ::panCameraPositionInterceptor,
            ::rotateCameraPositionInterceptor,
            ::scaleCameraPositionInterceptor,
            ::oneFingerTapCameraPositionInterceptor,
            ::twoFingerTapCameraPositionInterceptor,
            ::tiltCameraPositionInterceptor,
            ::moveCameraPositionInterceptor
        )
    }

    /**
     * Bakes scale, both tap-zoom and move slots, but leaves pan, rotate and tilt flings running.
     */
    fun onTapGesture(mapViewFrameContext: MapViewFrameContext) {
        applyInterceptors(
            mapViewFrameContext,
            ::scaleCameraPositionInterceptor,
            ::oneFingerTapCameraPositionInterceptor,
            ::twoFingerTapCameraPositionInterceptor,
            ::moveCameraPositionInterceptor
        )
    }

    /**
     * Replaces any pending pan fling without baking it; the fling is measured between the two most
     * recently drawn frames.
     */
    fun updatePanFling(currentDrawnMapViewFrameContext: MapViewFrameContext, previousDrawnMapViewFrameContext: MapViewFrameContext) {
        panCameraPositionInterceptor = buildPanFling(flingFactor, currentDrawnMapViewFrameContext, previousDrawnMapViewFrameContext)
    }

    /**
     * Sets the base directly from the frame's position; pending slots are not cleared and still
     * apply on top.
     */
    fun resetTilt(mapViewFrameContext: MapViewFrameContext, deltaY: Float) {
        stateSource = buildTiltState(mapViewFrameContext, deltaY).toProvider()
    }

    fun applyTiltAndMoveInterceptors(mapViewFrameContext: MapViewFrameContext) {
        applyInterceptors(
            mapViewFrameContext,
            ::tiltCameraPositionInterceptor,
            ::moveCameraPositionInterceptor
        )
    }

    fun updateTiltFling(currentDrawnMapViewFrameContext: MapViewFrameContext, previousDrawnMapViewFrameContext: MapViewFrameContext) {
        tiltCameraPositionInterceptor = buildTiltFling(currentDrawnMapViewFrameContext, previousDrawnMapViewFrameContext)
    }

    /**
     * Everything is baked first so the zoom starts from the settled position; 0.5 zooms out,
     * doubling the elevation within bounds.
     */
    fun onTwoFingerTap(mapViewFrameContext: MapViewFrameContext, focalPoint: ScreenPointCoordinate) {
        applyAllInterceptors(mapViewFrameContext)
        twoFingerTapCameraPositionInterceptor = buildZoomAt(mapViewFrameContext, focalPoint, 0.5f)
    }

    fun moveToCoordinate(
        mapViewFrameContext: MapViewFrameContext,
        coordinate: GeographicCoordinate?,
        rotation: Double?,
        minDistance: Double?,
        maxDistance: Double,
        tilt: Double?,
        animated: Boolean
    ) {
        // Baking first makes the base match the frame's position, which the animated move uses as
        // its start.
        applyAllInterceptors(mapViewFrameContext)
        // Animation is used only when the view has a positive width and height; otherwise the
        // camera jumps straight to the target provider.
        if (animated && mapViewFrameContext.mapViewContext.width>0 && mapViewFrameContext.mapViewContext.height>0) {
            moveCameraPositionInterceptor =
                buildAnimatedMoveTo(mapViewFrameContext, coordinate, rotation, minDistance, maxDistance, tilt)
        } else {
            stateSource = buildMoveToState(mapViewFrameContext, coordinate, rotation, minDistance, maxDistance, tilt)
        }
    }

    /**
     * Replaces the state source without clearing any pending interceptors.
     */
    fun setMapViewState(mapViewState: MapViewState) {
        // The provider is evaluated on every `provide`, so elevation follows later height changes
        // until the base is replaced.
        stateSource = object : CameraPositionProvider {
            override fun provide(mapViewContext: MapCamera): CameraPosition {
                // Elevation is `spanFactor` times view height divided by tan(π/4), which is about
                // 1; for example, a span factor of 0.5 with height 800 gives roughly 400.
                return CameraPosition(
                    mapViewState.cameraPositionState.position,
                    mapViewState.cameraPositionState.spanFactor * mapViewContext.height / tan(Math.PI.toFloat() / 4f),
                    mapViewState.cameraPositionState.rotation,
                    mapViewState.cameraPositionState.tilt,
                    false
                )
            }
        }
    }

    /**
     * Folds all pending interceptors into the state source
     */
    fun applyPendingInterceptors(mapViewFrameContext: MapViewFrameContext) {
        applyAllInterceptors(mapViewFrameContext)
    }

    fun onOneFingerTap(mapViewFrameContext: MapViewFrameContext, focalPoint: ScreenPointCoordinate) {
        applyAllInterceptors(mapViewFrameContext)
        oneFingerTapCameraPositionInterceptor = buildZoomAt(mapViewFrameContext, focalPoint, 2f)
    }

    /**
     * `buildPanState` subtracts `delta`, so the camera moves opposite to `delta`; pending slots
     * keep applying on top.
     */
    fun panBy(mapViewFrameContext: MapViewFrameContext, delta: Vector2) {
        stateSource = buildPanState(
            mapViewFrameContext,
            delta
        ).toProvider()
    }

    /**
     * Bakes the pan fling, both tap zooms and the move, leaving rotate, scale and tilt slots
     * pending.
     */
    fun applyPanInterceptors(mapViewFrameContext: MapViewFrameContext) {
        applyInterceptors(
            mapViewFrameContext,
            ::panCameraPositionInterceptor,
            ::oneFingerTapCameraPositionInterceptor,
            ::twoFingerTapCameraPositionInterceptor,
            ::moveCameraPositionInterceptor
        )
    }

    /**
     * Replaces the base with the frame's position orbited about `centreOfRotation`; pending slots
     * are untouched.
     */
    fun rotateAround(mapViewFrameContext: MapViewFrameContext, rotation: Float, centreOfRotation: Vector2) {
        stateSource = buildRotateState(
            mapViewFrameContext,
            rotation,
            centreOfRotation
        ).toProvider()
    }

    fun updateRotateFling(currentDrawnMapViewFrameContext: MapViewFrameContext, previousDrawnMapViewFrameContext: MapViewFrameContext) {
        rotateCameraPositionInterceptor = buildRotateFling(currentDrawnMapViewFrameContext, previousDrawnMapViewFrameContext)
    }

    /**
     * Only the rotate fling and move slot are baked here.
     */
    fun applyRotateInterceptors(mapViewFrameContext: MapViewFrameContext) {
        applyInterceptors(
            mapViewFrameContext,
            ::rotateCameraPositionInterceptor,
            ::moveCameraPositionInterceptor
        )
    }

    /**
     * Stores a null result when zoom speed is at or below 0.5 doublings per second, dropping any
     * earlier scale fling.
     */
    fun updateScaleFling(currentDrawnMapViewFrameContext: MapViewFrameContext, previousDrawnMapViewFrameContext: MapViewFrameContext) {
        scaleCameraPositionInterceptor = buildScaleFling(
            currentDrawnMapViewFrameContext,
            previousDrawnMapViewFrameContext
        )
    }

    /**
     * Replaces the base directly; if the scaled elevation would leave the bounds, the frame's
     * current position is used unchanged.
     */
    fun scaleAround(mapViewFrameContext: MapViewFrameContext, scale: Float, scaleFocalPoint: ScreenPointCoordinate) {
        stateSource = buildScaleState(
            mapViewFrameContext, scale, scaleFocalPoint
        ).toProvider()
    }
}
