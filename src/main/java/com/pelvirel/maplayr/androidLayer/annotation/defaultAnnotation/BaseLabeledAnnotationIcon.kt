/*
 * A vertical, horizontally centered annotation view with an icon from the subclass's
 * createAnnotationIcon and an OutlinedTextView label. The label properties read and write straight
 * through to the label view. Whenever the view's bounds change, a layout listener recenters the
 * pivot and sets the icon's bottom margin. isPointInView is used by SelectableMapLayers for hit
 * testing. It counts only the visible label and icon areas, so empty space in the layout does not
 * take taps.
 */
package com.pelvirel.maplayr.androidLayer.annotation.defaultAnnotation

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.pelvirel.maplayr.androidLayer.annotation.SelectableMapLayers
import com.pelvirel.maplayr.model.utils.UnsyncronizedLazy
import app.util.ColorUtils

abstract class BaseLabeledAnnotationIcon(
    context: Context
) :
    LinearLayout(
        context
    ),
    SelectableMapLayers.HitTestable {
    var labelTextColor: ColorStateList
        get() = annotationLabel.textColors
        set(value) {
            annotationLabel.setTextColor(value)
        }
    var labelText: CharSequence?
        get() = annotationLabel.text
        set(value) {
            annotationLabel.text = value
        }
    /**
     * The getter turns the label's pixel size back into the sp unit that the setter takes.
     * Example: 20 px at scaledDensity 2 reads as 10.
     */
    var labelTextSize: Float
        get() = annotationLabel.textSize / annotationLabel.resources.displayMetrics.scaledDensity
        set(value) {
            annotationLabel.textSize = value
        }
    var labelTypeFace: Typeface?
        get() = annotationLabel.typeface
        set(value) {
            annotationLabel.typeface = value
        }
    var labelOutlineColor: ColorStateList
        get() = annotationLabel.outlineColor
        set(value) {
            annotationLabel.outlineColor = value
        }

    val annotationLabel = OutlinedTextView(context)
    /**
     * Built by createAnnotationIcon. In ImageAnnotationIcon that call also inserts the icon at
     * index 0, above the label.
     */
    val annotationIcon: View by UnsyncronizedLazy {
        createAnnotationIcon()
    }

    init {
        annotationLabel.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        gravity = Gravity.CENTER_HORIZONTAL
        orientation = LinearLayout.VERTICAL
        this.addView(annotationLabel)
        // Pivot and margin are reapplied only when at least one edge of the bounds moved.
        this.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                applyPivots()
                applyMargin()
            }
        }
    }

    abstract fun createAnnotationIcon(): View

    override fun isPointInView(x: Int, y: Int): Boolean {
        val hitRect = Rect()
        // The label and icon hit rects are relative to this layout. They are offset by this view's
        // hit-rect origin so they match the parent coordinates of x and y. Example: origin
        // (100,50) and label (0,0,40,20) give (100,50,140,70).
        this@BaseLabeledAnnotationIcon.getHitRect(hitRect)

        val elementRect = Rect()
        annotationLabel.apply {
            if (visibility == View.VISIBLE) {
                getHitRect(elementRect)
                elementRect.offset(hitRect.left, hitRect.top)
                if (elementRect.contains(x, y)) {
                    return true
                }
            }
        }
        annotationIcon.apply {
            if (visibility == View.VISIBLE) {
                getHitRect(elementRect)
                elementRect.offset(hitRect.left, hitRect.top)
                if (elementRect.contains(x, y)) {
                    return true
                }
            }
        }

        return false
    }

    private fun applyMargin() {
        // Negative bottom margin on the icon while it is visible
        annotationIcon.apply {
            // The cast requires the icon's layout params to be MarginLayoutParams.
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.let { iconLayoutParams ->
                iconLayoutParams.bottomMargin =
                    if (this@BaseLabeledAnnotationIcon.annotationIcon.visibility == View.VISIBLE) {
                        // A negative bottom margin pulls the label up by 4 dp so it overlaps the
                        // icon below it.
                        ColorUtils.dpToPx(-4f, this@BaseLabeledAnnotationIcon.context).toInt()
                    } else {
                        0
                    }
            }

            // Assigning layoutParams again makes the new margin take effect.
            this.layoutParams = layoutParams
        }
    }

    /**
     * Puts pivotX at half the wider child. pivotY goes at half the icon's height when the icon is
     * visible or the label is empty, and otherwise at half the label's height. Example: a 48×48
     * icon with an 80 px label gives a pivot of (40, 24). Values are set only when they differ.
     */
    private fun applyPivots() {
        // Center the pivot horizontally
        val centeredLabelX = Math.max(annotationIcon.width, annotationLabel.width) / 2f
        if (this.pivotX != centeredLabelX) {
            this.pivotX = centeredLabelX
        }
        val labelAtBottom =
            if (annotationIcon.visibility == View.VISIBLE || annotationLabel.text.isNullOrEmpty()) {
                annotationIcon.height // only include the icon in the height
            } else {
                annotationLabel.height // only include the label in the height
            }
        val labelY = labelAtBottom / 2f
        if (this.pivotY != labelY) {
            this.pivotY = labelY
        }
    }

    /**
     * final, so the calls made from init cannot reach a subclass override.
     */
    final override fun addOnLayoutChangeListener(listener: OnLayoutChangeListener?) =
        super.addOnLayoutChangeListener(listener)

    final override fun addView(child: View?) = super.addView(child)

}
