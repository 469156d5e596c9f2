/*
 * Draws map marker bitmaps and memoizes them per properties value. generateIcon checks the cache,
 * then picks the unlabelled or labelled path. Each path sets colour and typeface on shared Paint
 * objects, then layers a shadowed white ring, a filled circle in the icon colour and the category
 * bitmap clipped to a circle, plus, when labelled, an outlined label below. All sizes are
 * converted from dp/sp once, at object initialization, from the application context's display
 * metrics, so that context must exist before first use.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.util.TypedValue
import cynelia.com.occasio.BaseOccasioApplication
import math.PixelRounder
import kotlin.math.abs
import kotlin.math.max

object MapAnnotationDrawableIconGenerator {

    /**
     * Callers pass right equal to left and bottom equal to top, so the category rectangle ends up
     * exactly categoryIconSize wide and high from the top-left origin.
     */
    private class DrawingBounds(val left: Float, val top: Float, val right: Float, val bottom: Float)

    //Create Map icon cache
    private var mapIconCache = hashMapOf<MapAnnotationDrawableIconProperties, Bitmap>()

    /**
     * Keys use data-class equality, so equal properties share one bitmap, and a later store for
     * equal properties replaces the earlier one.
     */
    private fun addAnnotationToCache(properties: MapAnnotationDrawableIconProperties, bitmap: Bitmap) {
        mapIconCache[properties] = bitmap
    }

    /**
     * Scales by screen density; sp below also applies the user's font scale, so label text grows
     * with accessibility settings while the circle does not.
     */
    private fun dp(input: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, input, BaseOccasioApplication.getContext().resources.displayMetrics)

    private fun sp(input: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, input, BaseOccasioApplication.getContext().resources.displayMetrics)

    private const val ANNOTATION_ICON_SIZE_DP = 36f

    private val annotationIconSize = dp(ANNOTATION_ICON_SIZE_DP)
    /**
     * Half of the pixel icon size; this is the only public size value.
     */
    val annotationIconRadius = annotationIconSize / 2.0f

    private const val SHADOW_RADIUS_DP = 2f

    private val shadowRadius = dp(SHADOW_RADIUS_DP)

    private const val OUTER_RING_RADIUS_DP = 16f

    /**
     * Ring radius 16dp inside an 18dp half-size leaves a 2dp margin, matching SHADOW_RADIUS_DP,
     * for the shadow blur to fit in the bitmap.
     */
    private val outerRingRadius = dp(OUTER_RING_RADIUS_DP)

    private const val INNER_COLOURED_CIRCLE_RADIUS_DP = 14.5f

    /**
     * 1.5dp smaller than the white ring, leaving a visible white border around the coloured fill.
     */
    private val innerColouredCircleRadius = dp(INNER_COLOURED_CIRCLE_RADIUS_DP)

    private const val CATEGORY_ICON_SIZE_DP = 26f

    private val categoryIconSize = dp(CATEGORY_ICON_SIZE_DP)
    /**
     * 13dp, so a 1.5dp band of the coloured circle (14.5dp) shows around the clipped category
     * image.
     */
    private val categoryIconRadius = categoryIconSize / 2.0f

    private const val OUTER_RING_PADDING_DP = 1.5f

    private const val OUTER_RING_WIDTH_DP = 1.5f



    private const val LABEL_STROKE_WIDTH = 1.5f

    private const val LABEL_TEXT_SIZE = 10f

    private val labelTextSize = sp(LABEL_TEXT_SIZE)
    /**
     * Serves as both the white outline thickness and extra padding added to label width and
     * height.
     */
    private val labelStrokeWidth = sp(3.0f)

    /**
     * CENTER alignment makes the x passed to drawText the label's horizontal centre.
     * drawOutlinedText overwrites style and colour on each call.
     */
    private var textPaint = Paint().apply {
        style = Paint.Style.FILL_AND_STROKE
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        textSize = labelTextSize
        strokeWidth = labelStrokeWidth
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND

    }

    private var innerColouredCirclePaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private var iconPaint = Paint().apply {
        isAntiAlias = true
    }

    private val outerRingWithShadowPaint = Paint().apply {
        style = Paint.Style.FILL_AND_STROKE
        isAntiAlias = true
        color = Color.WHITE
        // Shadow has zero offset, so it spreads evenly around the ring, blurred over twice
        // shadowRadius.
        setShadowLayer(shadowRadius * 2, 0f, 0f, Color.parseColor("#40000000"))
    }

    private fun drawOuterRingWithShadow(canvas: Canvas, centerX: Float, centerY: Float) {
        canvas.drawCircle(centerX, centerY, outerRingRadius, outerRingWithShadowPaint)
    }

    private fun drawInnerColouredCircle(canvas: Canvas, centerX: Float, centerY: Float) {
        canvas.drawCircle(centerX, centerY, innerColouredCircleRadius, innerColouredCirclePaint)
    }

    private fun drawCategoryIcon(canvas: Canvas, drawingBounds: DrawingBounds, categoryBitmap: Bitmap, bitmapPaint: Paint) {

        // Example at density 2: icon 72px, category 52px, offset (72 - 52) / 2 = 10px, so the
        // bitmap fills 10..62 on both axes.
        val missingOffset = (annotationIconSize - categoryIconSize) / 2.0f

        val bitmapDrawingBounds = Rect(
                PixelRounder.round(drawingBounds.left + missingOffset),
                PixelRounder.round(drawingBounds.top + missingOffset),
                PixelRounder.round(drawingBounds.right + (missingOffset + categoryIconSize)),
                PixelRounder.round(drawingBounds.bottom + (missingOffset + categoryIconSize))
        )

        // Saving and restoring keeps the circular clip from cutting off the label drawn
        // afterwards.
        canvas.save()

        Path().apply {
            addCircle(
                    drawingBounds.left + annotationIconRadius,
                    drawingBounds.top + annotationIconRadius,
                    categoryIconRadius,
                    Path.Direction.CCW
            )
        }.also {
            // Clipping to a circle of categoryIconRadius, centred on the icon, rounds off the
            // square category bitmap.
            canvas.clipPath(it)
            canvas.drawBitmap(categoryBitmap, null, bitmapDrawingBounds, bitmapPaint)
        }

        canvas.restore()

    }

    private fun drawOutlinedText(canvas: Canvas, offsetY: Float, text: String, textWidth: Float, drawableIconProperties: MapAnnotationDrawableIconProperties) {
        // Ascent is negative, so its absolute value places the glyph tops right at the icon's
        // bottom edge.
        val textBaseline = offsetY + annotationIconSize + abs(textPaint.fontMetrics.ascent)

        textPaint.apply {
            // A white stroke pass is drawn first, then a fill pass in the icon colour over it,
            // producing outlined text that stays readable on any map background.
            style = Paint.Style.STROKE
            color = Color.WHITE
            canvas.drawText(
                    text,
                    textWidth / 2.0f,
                    textBaseline,
                    textPaint
            )

            style = Paint.Style.FILL
            color = drawableIconProperties.iconColor
            canvas.drawText(
                    text,
                    textWidth / 2.0f,
                    textBaseline,
                    textPaint
            )
        }
    }

    private fun generateNewIconWithLabel(drawableIconProperties: MapAnnotationDrawableIconProperties, categoryBitmap: Bitmap, text: String, font: Typeface): Bitmap {

        // Typeface must be set before the font metrics and measureText calls below, since both
        // depend on it.
        textPaint.apply {
            color = drawableIconProperties.iconColor
            typeface = font
        }

        innerColouredCirclePaint.apply {
            color = drawableIconProperties.iconColor
        }

        val textHeight = abs(textPaint.fontMetrics.ascent) + abs(textPaint.fontMetrics.descent)

        // The band reserved for the label is half the stroke plus the text height.
        var textOffsetY = labelStrokeWidth / 2.0f
        textOffsetY += textHeight

        // Example: label 100px, stroke 6px gives max(72, 100) + 6 = 106 wide, and the icon shifts
        // right by (106 - 72) / 2 = 17.
        val textWidth = max(annotationIconSize, textPaint.measureText(drawableIconProperties.iconLabel)) + labelStrokeWidth
        val annotationIconOffsetX = max(0f, (textWidth - annotationIconSize) / 2.0f)

        // Height reserves textOffsetY both above and below the icon, so the icon centre is the
        // bitmap centre. Example: icon 72px, offset 30px gives height 132 and centre 66 = 30 + 36.
        val finalBitmap = Bitmap.createBitmap(
                Math.ceil(textWidth.toDouble()).toInt(),
                Math.ceil((annotationIconSize + 2.0f * textOffsetY).toDouble()).toInt(),
                Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(finalBitmap)

        drawOuterRingWithShadow(canvas, annotationIconOffsetX + annotationIconRadius, textOffsetY + annotationIconRadius)
        drawInnerColouredCircle(canvas, annotationIconOffsetX + annotationIconRadius, textOffsetY + annotationIconRadius)

        drawCategoryIcon(canvas, DrawingBounds(annotationIconOffsetX, textOffsetY, annotationIconOffsetX, textOffsetY), categoryBitmap, iconPaint)
        drawOutlinedText(canvas, textOffsetY, text, textWidth, drawableIconProperties)

        addAnnotationToCache(drawableIconProperties, finalBitmap)
        return finalBitmap
    }

    private fun generateNewIconWithoutLabel(drawableIconProperties: MapAnnotationDrawableIconProperties, categoryBitmap: Bitmap): Bitmap {
        innerColouredCirclePaint.apply {
            color = drawableIconProperties.iconColor
        }

        val finalBitmap = Bitmap.createBitmap(
                Math.ceil(annotationIconSize.toDouble()).toInt(),
                Math.ceil(annotationIconSize.toDouble()).toInt(),
                Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(finalBitmap)

        drawOuterRingWithShadow(canvas, annotationIconRadius, annotationIconRadius)
        drawInnerColouredCircle(canvas, annotationIconRadius, annotationIconRadius)

        // Zero bounds put the category image at the bitmap origin, which matches an icon-only
        // bitmap.
        drawCategoryIcon(canvas, DrawingBounds(0f, 0f, 0f, 0f), categoryBitmap, iconPaint)
        addAnnotationToCache(drawableIconProperties, finalBitmap)
        return finalBitmap
    }

    fun generateIcon(drawableIconProperties: MapAnnotationDrawableIconProperties, categoryBitmap: Bitmap): Bitmap {
        val possibleCachedIcon = if (mapIconCache.containsKey(drawableIconProperties))
            mapIconCache[drawableIconProperties]
        else null

        possibleCachedIcon?.let {
            return it
        }

        return drawableIconProperties.run {
            // An empty or null label, or a null font, all fall back to the icon-only marker.
            if ((iconLabel == null) || (iconLabelFont == null) || (iconLabel == "")) {
                generateNewIconWithoutLabel(drawableIconProperties, categoryBitmap)
            } else {
                // The check above guarantees both values, but properties of another object are
                // mutable vars and cannot be smart-cast, hence the non-null assertions.
                generateNewIconWithLabel(drawableIconProperties, categoryBitmap, iconLabel!!, iconLabelFont!!)
            }
        }
    }
}
