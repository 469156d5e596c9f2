/*
 * Makes a FrameLayout paint its children in ascending z order, but only on API levels 31 and 32;
 * other levels keep the default order. The order is a map from drawing position to child index,
 * built by sorting the children with ZOrderComparator and cached in latestDrawOrder.
 * getChildDrawingOrder reuses the cache while its size matches the child count, and the map
 * overlay's onDraw rebuilds it every frame so z changes are picked up.
 */
package com.pelvirel.maplayr.androidLayer.annotation

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import com.pelvirel.maplayr.MapViewFrameContext
import map.overlay.MapOverlay

internal abstract class DrawOrderedFrameLayout protected constructor(context: Context) :
    FrameLayout(context), MapOverlay {

    // The custom child drawing order is only used on API levels 31 and 32
    private val isAndroid12 = when (Build.VERSION.SDK_INT) {
        (31), (32) -> true
        else -> false
    }

    init {
        if (isAndroid12) {
            isChildrenDrawingOrderEnabled = true
        }
    }

    private var latestDrawOrder: Map<Int, Int>? = null
    /**
     * A call without a count, as from onDraw, always rebuilds. A call with a count reuses the
     * cache only if the size matches, so adding or removing a child forces a rebuild. Example:
     * A(z=2), B(z=0), C(z=1) at indices 0, 1, 2 sort to B, C, A, which gives {0→1, 1→2, 2→0}.
     */
    private fun recalculateDrawingOrder(childCount: Int? = null): Map<Int, Int> {
        latestDrawOrder?.let {
            if (childCount != null && it.size == childCount) {
                return it
            }
        }

        return children
            .sortedWith(ZOrderComparator())
            .mapIndexed { index, view ->
                index to indexOfChild(view)
            }.toMap()
            .also { latestDrawOrder = it }
    }

    // Orders views by their z value
    class ZOrderComparator : Comparator<View> {
        /**
         * Equal z values compare as 0. sortedWith is a stable sort, so tied children keep their
         * index order.
         */
        override fun compare(o1: View, o2: View): Int {
            return compareValues(o1.z, o2.z)
        }
    }

    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int {
        if (isAndroid12) {
            // Keys run from 0 to childCount - 1, so each drawing position maps to the child with
            // the next-lowest z.
            return recalculateDrawingOrder(childCount)[drawingPosition]!!
        } else {
            return super.getChildDrawingOrder(childCount, drawingPosition)
        }
    }

    override fun onDraw(mapViewFrameContext: MapViewFrameContext) {
        // Refresh the cached drawing order on every frame
        if (isAndroid12) {
            recalculateDrawingOrder()
        }
    }


}
