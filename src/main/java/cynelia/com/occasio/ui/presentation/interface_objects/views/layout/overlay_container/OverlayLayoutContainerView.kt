package cynelia.com.occasio.ui.presentation.interface_objects.views.layout.overlay_container

import android.view.Gravity
import cynelia.com.occasio.io.types.data.ui.DimensionAnchor
import cynelia.com.occasio.io.types.data.ui.DimensionMode
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.LayoutChildren
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout
import cynelia.com.occasio.update_notifications.DefaultUpdatables

/**
 * One layer of an overlay layout, holding its children. A "full" dimension fills the layout, any
 * other mode wraps the content; the anchors place it at the leading, centre or trailing side
 * ("none" leaves it at the leading one).
 */
class OverlayLayoutContainerView(parent: Parent, properties: OverlayLayoutContainerViewProperties) :
    FrameLayout<OverlayLayoutContainerViewProperties>(parent, properties) {
    private val width = size(properties.mWidthMode.getOptionalValue(DefaultUpdatables.INSTANCE))
    private val height = size(properties.mHeightMode.getOptionalValue(DefaultUpdatables.INSTANCE))
    private val anchorGravity = when (properties.mHorizontalAnchor.getOptionalValue(DefaultUpdatables.INSTANCE)) {
        DimensionAnchor.Center -> Gravity.CENTER_HORIZONTAL
        DimensionAnchor.Trailing -> Gravity.END
        else -> Gravity.START
    } or when (properties.mVerticalAnchor.getOptionalValue(DefaultUpdatables.INSTANCE)) {
        DimensionAnchor.Center -> Gravity.CENTER_VERTICAL
        DimensionAnchor.Trailing -> Gravity.BOTTOM
        else -> Gravity.TOP
    }

    init {
        LayoutChildren.addViews(this, parent, properties.children) { LayoutParams(width, height) }
    }

    /**
     * The parameters this layer takes in its overlay layout.
     */
    fun layoutParams() = LayoutParams(width, height, anchorGravity)

    private fun size(mode: DimensionMode?) = if (mode == DimensionMode.Full) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT
}
