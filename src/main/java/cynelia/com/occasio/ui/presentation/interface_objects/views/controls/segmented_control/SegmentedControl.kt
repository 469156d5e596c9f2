package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.segmented_control

import android.view.Gravity
import android.widget.TextView
import cynelia.com.occasio.io.property.AbstractApplier
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.LinearLayout

/**
 * A row of segments, one per item, of which one is selected: a tap on another sets "Value" to its
 * index and runs the "change" actions.
 */
class SegmentedControl(parent: Parent, properties: SegmentedControlProperties) :
    LinearLayout<SegmentedControlProperties>(parent, properties) {
    val segments = properties.items.mapIndexed { index, itemProperties ->
        val item = itemProperties.init(parent, null)
        TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setOnClickListener {
                if (properties.mValue.setValue(Number(index.toDouble()))) properties.performAction(this@SegmentedControl, "change")
            }
            this@SegmentedControl.apply(AbstractApplier { _, updatables ->
                text = item.getTitle(updatables)?.value
                contentDescription = item.getAccessibilityLabel(updatables)?.value
            })
        }
    }

    init {
        orientation = HORIZONTAL
        segments.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        apply(AbstractApplier { _, updatables ->
            val selected = properties.mValue.getOptionalValue(updatables)?.toDouble()?.toInt() ?: 0
            segments.forEachIndexed { index, segment -> segment.isSelected = index == selected }
        })
    }
}
