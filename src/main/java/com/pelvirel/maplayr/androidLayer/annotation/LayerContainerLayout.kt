/*
 * Container that adds and removes batches of views. It passes each map frame to every child that
 * is a MapOverlay, and only then lets the base class rebuild its z drawing order.
 */
package com.pelvirel.maplayr.androidLayer.annotation

import android.content.Context
import android.view.View
import androidx.core.view.children
import com.pelvirel.maplayr.MapViewFrameContext
import map.overlay.MapOverlay

internal open class LayerContainerLayout protected constructor(context: Context) :
    DrawOrderedFrameLayout(context) {
    fun addViews(views: Collection<View>) {
        views.forEach {
            addView(it)
        }
    }

    /**
     * Children get the frame first, so the draw order is rebuilt after every child has handled it.
     */
    override fun onDraw(mapViewFrameContext: MapViewFrameContext) {
        children.forEach {
            (it as? MapOverlay)?.onDraw(mapViewFrameContext)
        }
        super.onDraw(mapViewFrameContext)
    }

    fun removeViews(views: Collection<View>) {
        views.forEach {
            removeView(it)
        }
    }


}
