/*
 * A TextView that draws its text twice per frame: first as a stroke in outlineColor, then as a
 * fill in the normal text colors. The stroke width is 3 dp rounded to whole pixels. onMeasure
 * grows the size by that width, and onDraw shifts the canvas by half of it so the outline fits.
 * Changing paint style and text color during drawing would call invalidate. The drawingOutline
 * flag blocks those calls, so drawing does not schedule another frame.
 */
package com.pelvirel.maplayr.androidLayer.annotation.defaultAnnotation

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil
import kotlin.math.roundToInt
import app.util.ColorUtils

class OutlinedTextView(context: Context) : AppCompatTextView(context) {

    init {
        val strokeWidth = ColorUtils.dpToPx(3.0f, context)
        paint.isAntiAlias = true
        paint.style =
            Paint.Style.FILL_AND_STROKE
        paint.strokeWidth =
            strokeWidth.roundToInt().toFloat()
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND

        setShadowLayer(paint.strokeWidth, 0f, 0f, Color.TRANSPARENT)
        // This overload takes the size in sp.
        setTextSize(10f)
        textAlignment = View.TEXT_ALIGNMENT_CENTER
    }

    /**
     * Defaults to opaque white. The setter redraws only when the value actually changes.
     */
    var outlineColor: ColorStateList = ColorStateList.valueOf(0xFFFF_FFFF.toInt())
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    private var drawingOutline = false
    private fun withOutlinePaint(function: () -> Unit) {
        drawingOutline = true
        try {
            function()
        } finally {
            drawingOutline = false
        }
    }

    /**
     * Skipped while withOutlinePaint runs, so color swaps inside onDraw do not loop.
     */
    override fun invalidate() {
        if (drawingOutline) {
            return
        }

        super.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Since we are drawing the outline manually, we translate to make up for the space needed
        val translateX = paint.strokeWidth / 2f
        val translateY = paint.strokeWidth / 2f

        // restoreToCount undoes the translation even if a draw pass throws.
        val countBeforeSave = canvas.save()
        canvas.translate(translateX, translateY)
        try {
            // The original colors are saved before the outline swap. The fill pass in finally
            // restores them and always draws on top.
            var noTextColors = textColors
            try {
                // First draw the text in just the stroke right under (in z-values)
                withOutlinePaint {
                    this.paint.style = Paint.Style.STROKE
                    setTextColor(outlineColor)
                }
                super.onDraw(canvas)
            } finally {
                // Then apply the normal text drawing right on top
                withOutlinePaint {
                    this.paint.style = Paint.Style.FILL
                    setTextColor(noTextColors)
                }
                super.onDraw(canvas)
            }
        } finally {
            canvas.restoreToCount(countBeforeSave)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Extend the size with the needed extra space from outline
        val horizontalPadding = ceil(paint.strokeWidth.toDouble()).toFloat().toInt()
        val verticalPadding = ceil(paint.strokeWidth.toDouble()).toFloat().toInt()

        setMeasuredDimension(
            measuredWidth + horizontalPadding,
            measuredHeight + verticalPadding
        )
    }
}
