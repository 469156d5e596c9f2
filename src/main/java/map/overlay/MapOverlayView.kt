/*
 * A layer container that replaces its normal child drawing with a call into the map's renderer. A
 * pre-draw listener asks the map to draw a frame on every view-tree pass. onDraw stores the frame
 * context that dispatchDraw later passes to renderFrame, and it adds or removes the watermark
 * based on the map's authorized flag. Any invalidation from a child is turned into an invalidation
 * of this whole view.
 */
package map.overlay

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewParent
import android.view.ViewTreeObserver
import com.pelvirel.maplayr.MapView
import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.androidLayer.annotation.LayerContainerLayout
import java.lang.ref.WeakReference

@SuppressLint("ViewConstructor")
internal class MapOverlayView(context: Context, private val mapView: MapView) : LayerContainerLayout(context) {

    /**
     * Holds the map only weakly, so the listener registered on the view tree does not keep the map
     * alive.
     */
    private class MapViewPreDrawListener(
        mapView: MapView
    ) : ViewTreeObserver.OnPreDrawListener {
        private val viewRef = WeakReference(mapView)

        @SuppressLint("WrongCall")
        override fun onPreDraw(): Boolean {
            viewRef.get()?.let { mapView ->
                mapView.drawFrame()
            }
            // Returning true lets the current draw pass go ahead.
            return true
        }
    }

    private var watermark : DevelopmentWatermarkView? = null

    /**
     * Going by the code, true removes any present watermark and false adds one only if none is
     * present, so repeated calls never stack watermarks.
     */
    private fun setWatermarkVisible(visible : Boolean) {
        if (visible) {
            watermark?.let {
                this.watermark = null
                removeView(it)
            }
        } else {
            if (watermark == null) {
                DevelopmentWatermarkView(context).let {
                    watermark = it
                    addView(it)
                }
            }
        }
    }

    /**
     * Calls the parent's child-drawing directly, skipping the override below, so the renderer can
     * draw the children when it chooses.
     */
    fun drawContent(canvas: Canvas) {
        super.dispatchDraw(canvas)
    }

    init {
        val observer = viewTreeObserver
        observer.addOnPreDrawListener(MapViewPreDrawListener(mapView))
    }

    /**
     * Children are not drawn here. Until onDraw has stored a frame context this draws nothing;
     * afterwards it hands the frame to the map renderer.
     */
    override fun dispatchDraw(canvas: Canvas) {
        frameContext?.let {
            mapView.renderFrame(it)
        }
    }

    /**
     * Returning null stops the dirty rectangle from climbing further, and the whole view is
     * redrawn instead.
     */
    override fun invalidateChildInParent(location: IntArray?, dirty: Rect?): ViewParent? {
        invalidate()
        return null
    }

    override fun onDescendantInvalidated(child: View, target: View) {
        super.onDescendantInvalidated(child, target)
        invalidate()
    }

    private var frameContext : MapViewFrameContext? = null

    /**
     * The stored context is read by dispatchDraw, and the authorized flag decides whether the
     * watermark is shown.
     */
    override fun onDraw(mapViewFrameContext: MapViewFrameContext) {
        frameContext = mapViewFrameContext
        setWatermarkVisible(mapViewFrameContext.mapViewContext.map.authorized)
        super.onDraw(mapViewFrameContext)
    }
}
