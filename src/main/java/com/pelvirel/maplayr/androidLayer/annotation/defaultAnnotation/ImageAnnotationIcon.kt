/*
 * Supplies an ImageView with wrap-content size as the annotation icon. It is inserted at child
 * index 0, so the vertical layout shows it above the label.
 */
package com.pelvirel.maplayr.androidLayer.annotation.defaultAnnotation

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

internal open class ImageAnnotationIcon(
    context: Context
) :
    BaseLabeledAnnotationIcon(
        context
    ) {
    override fun createAnnotationIcon(): View {
        return ImageView(context).apply {
            this.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            addView(this, 0)
        }
    }

}
