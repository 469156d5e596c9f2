/*
 * Lays out one equal-width TextView per item in a horizontal row. Each segment's own applier keeps
 * it in step with the item's title, accessibility label and icon. A second applier reads "Value"
 * and shades the matching segment, and taps write the tapped index back.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.segmented_control

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import cynelia.com.occasio.R
import cynelia.com.occasio.io.property.AbstractApplier
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.loaders.Request
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.LinearLayout

/**
 * A row of segments, one per item with its title and icon, of which one is selected and shaded: a
 * tap on another sets "Value" to its index and runs the "change" actions.
 */
class SegmentedControl(parent: Parent, properties: SegmentedControlProperties) :
    LinearLayout<SegmentedControlProperties>(parent, properties) {
    /**
     * Each item's properties are initialised into an item object whose getters feed the segment's
     * applier. The list keeps the items' order, so a segment's position is its index.
     */
    val segments = properties.items.mapIndexed { index, itemProperties ->
        val item = itemProperties.init(parent, null)
        TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setOnClickListener {
                // The index is stored as a double, so the third segment sets 2.0. "change" runs
                // only when setValue returns true.
                if (properties.mValue.setValue(Number(index.toDouble()))) properties.performAction(this@SegmentedControl, "change")
            }
            this@SegmentedControl.apply(AbstractApplier { _, updatables ->
                text = item.getTitle(updatables)?.value
                contentDescription = item.getAccessibilityLabel(updatables)?.value
                // On success, the loaded icon is placed on the start side. Failure or cancellation
                // leaves whatever drawable the segment already had.
                item.getIcon(updatables)?.getImageSet(updatables)?.load(null, resources, object : Request.Callback<Drawable>() {
                    override fun onSuccess(result: Drawable) = setCompoundDrawablesRelativeWithIntrinsicBounds(result, null, null, null)
                    override fun onFailure() {}
                    override fun onCancelled() {}
                })
            })
        }
    }

    init {
        orientation = HORIZONTAL
        segments.forEach { addView(it, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)) }
        apply(AbstractApplier { _, updatables ->
            val selected = properties.mValue.getOptionalValue(updatables)?.toDouble()?.toInt() ?: 0
            segments.forEachIndexed { index, segment ->
                segment.isSelected = index == selected
                segment.setBackgroundColor(if (segment.isSelected) ContextCompat.getColor(context, R.color.light_grey) else Color.TRANSPARENT)
            }
        })
    }
}
