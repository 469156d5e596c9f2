/*
 * Wraps a RecyclerView that fills this frame and stacks its rows top to bottom with a
 * LinearLayoutManager; its adapter is fed the row collection that the properties built.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.list.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.replications.ReplicatableCollectionAdapter
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout

/**
 * A table: a vertical list with one row per visible cell of its groups.
 */
class RecycleListView(parent: Parent, properties: RecycleListViewProperties) : FrameLayout<RecycleListViewProperties>(parent, properties) {
    /**
     * Kotlin runs this initializer before the init block below, so the list view and its layout
     * manager exist by the time the adapter is set.
     */
    val recyclerView = RecyclerView(parent.context).apply {
        layoutManager = LinearLayoutManager(parent.context)
    }

    init {
        recyclerView.adapter = ReplicatableCollectionAdapter(this, properties.mRows)
        // With MATCH_PARENT on both axes, the list takes the frame's measured size, including a
        // size an architect imposes.
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
