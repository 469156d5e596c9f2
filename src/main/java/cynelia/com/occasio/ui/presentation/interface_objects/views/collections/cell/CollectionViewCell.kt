/*
 * Builds a collection cell as a FrameLayout. Its child objects are added under the given parent,
 * each full width and wrapping its height, and a click on the cell runs the "tap" actions with the
 * cell as the source.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.collections.cell

import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.LayoutChildren
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout

/**
 * A collection view cell showing its child views; a tap runs its "tap" actions.
 */
class CollectionViewCell(parent: Parent, properties: CollectionViewCellProperties) :
    FrameLayout<CollectionViewCellProperties>(parent, properties) {
    init {
        LayoutChildren.addViews(this, parent, properties.children) {
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        setOnClickListener { properties.performAction(this, "tap") }
    }
}
