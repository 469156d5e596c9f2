/*
 * Draws a circular map marker that animates between three sizes. It paints a white ring with a
 * shadow, a filled inner circle in innerCircleColor, and then the child views, scaled and clipped
 * into that circle. setState builds a Transition from the scales currently on screen to the
 * requested State and installs a fresh linear Animation. draw reads the animation's value on each
 * frame, interpolates the circle and icon scales through Transition.Actual, and keeps invalidating
 * while the animation runs. Nothing is drawn until setState has been called once.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.widget.FrameLayout

import app.util.ColorUtils

import com.pelvirel.maplayr.model.opengl.camera.movement.animation.Animation

import kotlin.math.min

class MapAnnotationIcon(context: Context) : FrameLayout(context) {
    private val shadowRadius = ColorUtils.dpToPx(2f, context)
    private val outerRingWidth = ColorUtils.dpToPx(2f, context)
    private val iconPadding = ColorUtils.dpToPx(2f, context)

    /**
     * Backed directly by innerCirclePaint, so a new color shows on the next draw; setting it does
     * not invalidate the view by itself.
     */
    var innerCircleColor: Int
        get() = innerCirclePaint.color
        set(value) {
            innerCirclePaint.color = value
        }

    /**
     * Only read once transition is Actual, and every setTransition replaces it, so this first
     * value never drives a drawn frame.
     */
    private var animation: Animation = Animation(System.nanoTime(), 0.2f, Animation.TimingFunction.Linear, 1f)
    private var transition: Transition = Transition.Initial
    private val innerCirclePaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val outerRingWithShadowPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        color = Color.WHITE
        setShadowLayer(shadowRadius, 0.0f, 0.0f, 0x40000000)
    }

    init {
        // The same padding on every side keeps the child views inside the ring and shadow that
        // draw paints around them.
        setPadding(
            (iconPadding + outerRingWidth + shadowRadius).toInt(),
            (iconPadding + outerRingWidth + shadowRadius).toInt(),
            (iconPadding + outerRingWidth + shadowRadius).toInt(),
            (iconPadding + outerRingWidth + shadowRadius).toInt(),
        )
        // A FrameLayout may otherwise skip draw, and the override below would then never paint the
        // circles.
        setWillNotDraw(false)
    }

    private fun setTransition(transition: Transition) {
        // Data-class equality means a repeated request with the same start and end does not
        // restart the animation.
        if (transition != this.transition) {
            this.transition = transition
            val now = System.nanoTime()
            val animation = Animation(now, 0.2f, Animation.TimingFunction.Linear)
            setAnimation(animation)
        }
    }

    private fun setAnimation(animation: Animation) {
        this.animation = animation
        this.invalidate()
    }

    override fun draw(canvas: Canvas) {
        // Before the first setState, neither the circles nor the children are drawn.
        val transition = transition as? Transition.Actual ?: return

        val t = System.nanoTime()
        val alpha = animation.valueAt(t)

        val circleScale = transition.getCircleScale(alpha)
        val iconScale = transition.getIconScale(alpha)

        // Integer half-size minus the shadow and two ring widths, times the scale. Example with a
        // 40 px square and 2 px for each dp value, in Selected: (20 - 6) × 1.0 = 14, so the outer
        // circle is 18 and the inner circle is 16.
        val radius = ((min(width, height) / 2) - (shadowRadius + outerRingWidth + outerRingWidth)) * circleScale


        canvas.drawCircle(
            width / 2f, height / 2f, iconPadding + outerRingWidth + radius,
            outerRingWithShadowPaint
        )
        canvas.drawCircle(width / 2f, height / 2f, iconPadding + radius, innerCirclePaint)

        // Minimized has an icon scale of 0, so the children are skipped once a transition has
        // settled there.
        if (iconScale > 0f) {
            // Draw the child view with the scale
            val saveCount = canvas.save()

            val clipPath = Path()
            // The clip uses the bare radius, which is iconPadding smaller than the inner circle
            // and leaves a colored margin around the icon.
            clipPath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CCW)
            canvas.clipPath(clipPath)

            canvas.scale(iconScale, iconScale, width / 2f, height / 2f)
            super.draw(canvas)
            canvas.restoreToCount(saveCount)
        }
        // Asking for another frame only while the animation runs makes draw the animation loop;
        // after that the view repaints only when invalidated elsewhere.
        if (animation.isRunning(t)) {
            invalidate()
        }
    }

    public fun setState(newState: State) {
        when (transition) {
            // The first state gets the same start and end, so it appears at its final size with no
            // visible growth.
            Transition.Initial -> {
                setTransition(
                    Transition.Actual(newState, newState)
                )
            }

            is Transition.Actual -> {
                // Asking for the current target again leaves the running animation untouched.
                if ((transition as Transition.Actual).end == newState) {
                    return
                }
                val now = System.nanoTime()
                val alpha = animation.valueAt(now)

                // Start from wherever the running animation currently is
                val start = if (alpha >= 1f) {
                    (transition as Transition.Actual).end
                } else if (alpha <= 0f) {
                    (transition as Transition.Actual).start
                } else {
                    // Freezes the scales at the current progress. Example: Minimized to Maximized
                    // at alpha 0.5 gives circle 0.25 + 0.5 × 0.5 = 0.5 and icon 0.375, so a
                    // reversal continues from there without a jump.
                    AbstractState.Intermediate(
                        (transition as Transition.Actual),
                        alpha
                    )
                }
                setTransition(
                    Transition.Actual(
                        start,
                        newState
                    )
                )
            }
        }
    }

    /**
     * Lets a transition start either at a fixed State or at a frozen Intermediate point.
     */
    private interface AbstractState {
        val circleScale: Float
        val iconScale: Float

        data class Intermediate(
            private val transition: Transition.Actual,
            private val progress: Float
        ) : AbstractState {
            override val circleScale: Float = transition.getCircleScale(progress)
            override val iconScale: Float = transition.getIconScale(progress)
        }
    }

    /**
     * circleScale scales the space left inside the ring and shadow; iconScale scales the child
     * views.
     */
    enum class State(
        override val circleScale: Float,
        override val iconScale: Float
    ) : AbstractState {
        Minimized(0.25f, 0.0f),
        Maximized(0.75f, 0.75f),
        Selected(1.0f, 1.0f),
    }

    private sealed interface Transition {
        object Initial : Transition

        data class Actual(
            internal val start: AbstractState,
            internal val end: State
        ) : Transition {
            /**
             * Linear interpolation: alpha 0 yields the start value and alpha 1 the end value.
             */
            fun getCircleScale(alpha: Float): Float {
                return start.circleScale + (end.circleScale - start.circleScale) * alpha
            }

            fun getIconScale(alpha: Float): Float {
                return start.iconScale + (end.iconScale - start.iconScale) * alpha
            }
        }
    }
}
