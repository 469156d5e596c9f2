/*
 * Lays out a row or column of child views. The direction comes from the properties, the children
 * are built and added once at construction, and the anchor property sets how they line up across
 * the direction.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.layout.direction_layout

import android.view.Gravity
import cynelia.com.occasio.io.property.SingleApplier
import cynelia.com.occasio.io.types.data.ui.Anchor
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.LayoutChildren
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.directional_container.DirectionalLayoutContainerView
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.LinearLayout

/**
 * Places its children one after another, top to bottom or leading to trailing. Container views
 * size themselves along and across the direction; other children wrap their content.
 */
class DirectionalLayout(parent: Parent, properties: DirectionalLayoutProperties) :
    LinearLayout<DirectionalLayoutProperties>(parent, properties) {
    init {
        orientation = if (properties.horizontal) HORIZONTAL else VERTICAL
        // Container slots compute their own weight and size for this direction; any other child
        // wraps its content both ways.
        LayoutChildren.addViews(this, parent, properties.children) { child ->
            (child as? DirectionalLayoutContainerView)?.layoutParams(properties.horizontal)
                ?: LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        apply(properties.mAnchor, SingleApplier<Anchor> {
            // Only the cross axis is set: with anchor Trailing, a horizontal layout gets
            // Gravity.BOTTOM and a vertical one Gravity.END. Any other anchor, or null, falls to
            // top or start.
            gravity = when (it) {
                Anchor.Center -> if (properties.horizontal) Gravity.CENTER_VERTICAL else Gravity.CENTER_HORIZONTAL
                Anchor.Trailing -> if (properties.horizontal) Gravity.BOTTOM else Gravity.END
                else -> if (properties.horizontal) Gravity.TOP else Gravity.START
            }
        })
    }
}
