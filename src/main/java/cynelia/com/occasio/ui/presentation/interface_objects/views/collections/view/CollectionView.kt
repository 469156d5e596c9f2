/*
 * Shows a collection as a FrameLayout that holds one full-size RecyclerView, with a grid layout
 * manager and an adapter over the properties' merged cells.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.collections.view

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cynelia.com.occasio.io.types.data.ui.ColumnDirection
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.replications.ReplicatableCollectionAdapter
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout

/**
 * A grid with one cell per visible cell of its groups.
 */
class CollectionView(parent: Parent, properties: CollectionViewProperties) : FrameLayout<CollectionViewProperties>(parent, properties) {
    val recyclerView = RecyclerView(parent.context)

    init {
        // An absent column_count, or one below 1 once made an integer, gives a single column.
        val columns = properties.mColumnCount.value?.toInt()?.takeIf { it > 0 } ?: 1
        recyclerView.layoutManager = CollectionViewGridLayoutManager(parent.context, columns, properties).apply {
            // Only Horizontal runs the grid horizontally; any other direction, or none, is
            // vertical.
            orientation = if (properties.mColumnDirection.value == ColumnDirection.Horizontal) GridLayoutManager.HORIZONTAL else GridLayoutManager.VERTICAL
        }
        // This view is the parent under which each cell object is built.
        recyclerView.adapter = ReplicatableCollectionAdapter(this, properties.mCells)
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
