package cynelia.com.occasio.ui.presentation.interface_objects.views.layout.directional_container

import cynelia.com.occasio.io.types.data.ui.DimensionMode
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.LayoutChildren
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import android.widget.LinearLayout.LayoutParams as LinearParams

/**
 * One slot of a directional layout, holding its children. A "full" dimension fills the layout:
 * along the direction it shares the free space with the other full slots, across it takes the
 * whole breadth. Any other mode wraps the content.
 */
class DirectionalLayoutContainerView(parent: Parent, properties: DirectionalLayoutContainerViewProperties) :
    FrameLayout<DirectionalLayoutContainerViewProperties>(parent, properties) {
    private val widthFull = properties.mWidthMode.getOptionalValue(DefaultUpdatables.INSTANCE) == DimensionMode.Full
    private val heightFull = properties.mHeightMode.getOptionalValue(DefaultUpdatables.INSTANCE) == DimensionMode.Full

    init {
        LayoutChildren.addViews(this, parent, properties.children) {
            LayoutParams(if (widthFull) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT,
                if (heightFull) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * The parameters this slot takes in a layout of the given direction.
     */
    fun layoutParams(horizontal: Boolean): LinearParams {
        val along = if (horizontal) widthFull else heightFull
        val across = if (horizontal) heightFull else widthFull
        val alongSize = if (along) 0 else LinearParams.WRAP_CONTENT
        val acrossSize = if (across) LinearParams.MATCH_PARENT else LinearParams.WRAP_CONTENT
        return if (horizontal) LinearParams(alongSize, acrossSize, if (along) 1f else 0f)
        else LinearParams(acrossSize, alongSize, if (along) 1f else 0f)
    }
}
