package cynelia.com.occasio.ui.presentation.interface_objects.views.collections.cell

import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout

/**
 * A collection view cell; a tap runs its "tap" actions.
 */
class CollectionViewCell(parent: Parent, properties: CollectionViewCellProperties) :
    FrameLayout<CollectionViewCellProperties>(parent, properties) {
    init {
        setOnClickListener { properties.performAction(this, "tap") }
    }
}
