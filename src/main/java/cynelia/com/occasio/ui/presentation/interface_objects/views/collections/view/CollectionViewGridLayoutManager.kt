/*
 * Grid layout manager for the collection view that allows scrolling only along the configured
 * column direction, and only while the scroll mode is not Disabled.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.collections.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import cynelia.com.occasio.io.types.data.ui.CollectionScrollMode
import cynelia.com.occasio.io.types.data.ui.ColumnDirection

class CollectionViewGridLayoutManager(
    context: Context,
    spanCount: Int,
    val properties: CollectionViewProperties
) : GridLayoutManager(context, spanCount) {

    override fun canScrollHorizontally(): Boolean {
        return when (properties.mColumnDirection.getValue()) {
            ColumnDirection.Horizontal ->  isScrollingEnabled()
            else -> false
        }
    }

    override fun canScrollVertically(): Boolean {
        return when (properties.mColumnDirection.getValue()) {
            ColumnDirection.Vertical ->  isScrollingEnabled()
            else -> false
        }
    }

    /**
     * Reads the properties on every call, so a changed direction or scroll mode applies the next
     * time RecyclerView asks. Any mode other than Disabled counts as enabled.
     */
    fun isScrollingEnabled(): Boolean {
        val scrollMode = properties.mScrollMode.getValue()
        return scrollMode != CollectionScrollMode.Disabled
    }
}
