package cynelia.com.occasio.ui.presentation.interface_objects.views.layout.overlay_layout

import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.LayoutChildren
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.overlay_container.OverlayLayoutContainerView
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout

/**
 * Stacks its children, each over the one before. Container views size and anchor themselves;
 * other children wrap their content at the top leading corner.
 */
class OverlayLayoutView(parent: Parent, properties: OverlayLayoutViewProperties) :
    FrameLayout<OverlayLayoutViewProperties>(parent, properties) {
    init {
        LayoutChildren.addViews(this, parent, properties.children) { child ->
            (child as? OverlayLayoutContainerView)?.layoutParams()
                ?: LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
    }
}
