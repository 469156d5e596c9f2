package cynelia.com.occasio.ui.presentation.interface_objects.views.list.cell.custom

import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.LayoutChildren
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout

/**
 * A table row showing its child views across its width; a tap runs its "tap" actions.
 */
class CustomRecyclerViewCell(parent: Parent, properties: CustomRecyclerViewCellProperties) :
    FrameLayout<CustomRecyclerViewCellProperties>(parent, properties) {
    init {
        LayoutChildren.addViews(this, parent, properties.children) {
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        setOnClickListener { properties.performAction(this, "tap") }
    }
}
