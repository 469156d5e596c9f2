/*
 * Exposes a segmented control item's title, accessibility label and icon by reading them from the
 * SegmentedControlItemProperties it was built with, passing each caller's updatable through to the
 * property read.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.segmented_control_item

import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.image.ImageDataType
import cynelia.com.occasio.ui.presentation.interface_objects.Object
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.update_notifications.IUpdatables

class SegmentedControlItem(parent: Parent, properties: SegmentedControlItemProperties)
    : Object<SegmentedControlItemProperties>(parent, properties) {

    /**
     * Each getter yields null when properties or the matching property is null, and otherwise
     * whatever getOptionalValue returns for the given updatable.
     */
    fun getTitle(updatable: IUpdatables): Text? = properties?.mTitle?.getOptionalValue(updatable)
    fun getAccessibilityLabel(updatable: IUpdatables): Text? = properties?.mAccessibilityLabel?.getOptionalValue(updatable)
    fun getIcon(updatable: IUpdatables): ImageDataType<*, *>? = properties?.mIcon?.getOptionalValue(updatable)
}
