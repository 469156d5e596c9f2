/*
 * Turns single taps on the container into selection changes on its child views. SingleTapListener
 * gets two callbacks. One calls handleSingleTap with applyChanges false, which only reports
 * whether the tap would change any selection. The other passes true, which also applies the
 * change. Among the children that contain the tap, the one whose hit-rect center is closest is
 * chosen. In single-selection mode, every other selected child is reported and, when applying,
 * deselected.
 */
package com.pelvirel.maplayr.androidLayer.annotation

import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.children
import com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate
import gesture.SingleTapListener

internal open class SelectableMapLayers(context: Context) : LayerContainerLayout(context) {
    private class Candidate(val view: View, val distance: Float)

    interface HitTestable {
        fun isPointInView(x: Int, y: Int): Boolean
    }

    private val gestureDetector =
        GestureDetector(context, SingleTapListener({
            handleSingleTap(it, false)
        }, {
            handleSingleTap(it, true)
        }))

    var multipleSelection = false

    /**
     * HitTestable children decide containment themselves, and other children use their hit rect.
     * In both cases the distance is measured from the tap to the hit-rect center. Only a strictly
     * smaller distance replaces the current candidate, so the earliest child wins ties. Example: a
     * tap at (10,10) with centers (12,10) and (10,13) gives distances 2 and 3, so the first child
     * wins.
     */
    internal open fun handleSingleTap(focalPoint: ScreenPointCoordinate, applyChanges: Boolean): Boolean {
        var selectedEntry: Candidate? = null

        val y = focalPoint.y.toInt()
        children.forEach {
            val hitRect: Rect
            if (it is HitTestable) {
                if (!it.isPointInView(focalPoint.x.toInt(), y)) {
                    return@forEach
                }

                hitRect = Rect()
                it.getHitRect(hitRect)
            } else {
                hitRect = Rect()
                it.getHitRect(hitRect)

                if (!hitRect.contains(
                        focalPoint.x.toInt(),
                        y
                    )
                ) {
                    return@forEach
                }
            }

            val center = hitRect.run {
                ScreenPointCoordinate(this.centerX().toFloat(), this.centerY().toFloat())
            }
            val distance = focalPoint.minus(center).length()

            selectedEntry.let { selected ->
                if (selected == null) {
                    selectedEntry = Candidate(it, distance)
                } else if (distance < selected.distance) {
                    selectedEntry = Candidate(it, distance)
                }
            }
        }

        var selectedView = selectedEntry?.view

        var somethingChanged = false
        // True if any child other than the hit one is selected. Those children are cleared only
        // when applyChanges is set.
        if (!multipleSelection) {
            somethingChanged = children.fold(false) { oldCondition, view ->
                if (view.isSelected && view != selectedView) {
                    if (applyChanges) {
                        view.isSelected = false
                    }
                    true
                } else {
                    oldCondition
                }
            }
        }

        return selectedView?.let { view ->
            val select = !multipleSelection || !view.isSelected
            val someThingsChanged = if (view.isSelected != select) {
                if (applyChanges) {
                    view.isSelected = select
                }
                true
            } else {
                somethingChanged
            }

            someThingsChanged
        } ?: somethingChanged
    }

    /**
     * The detector's result decides whether the touch event counts as consumed.
     */
    override fun onTouchEvent(event: MotionEvent) = gestureDetector.onTouchEvent(event)
}
