/*
 * Binds a replicated collection to a RecyclerView. Each row is an empty full-width FrameLayout,
 * and binding fills it with a fresh object built, under the given parent, from the properties at
 * that position. Any update of the collection triggers a full data-set refresh.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.replications

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatible
import cynelia.com.occasio.update_notifications.Observer

/**
 * Shows each visible object of a replicated collection as a row or cell built under parent, and
 * follows the collection's changes.
 */
class ReplicatableCollectionAdapter(
    private val parent: Parent,
    private val collection: ReplicatableCollection<IObjectProperties<*>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Held here because update managers keep their observers weakly.
    private val observer = object : Observer() {
        // There is no item diffing: every collection update rebinds all rows.
        override fun update() = notifyDataSetChanged()
    }

    init {
        collection.updateManager.add(observer)
    }

    override fun getItemCount() = collection.numberOfItems

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(FrameLayout(group.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val container = holder.itemView as FrameLayout
        // Clears whatever this holder showed before, since holders are reused across positions.
        container.removeAllViews()
        // Builds a new object on every bind, with no replaced properties; the item must be
        // IOccasioCompatible or the cast below throws.
        val item = collection.viewAtIndex(position).init(parent, null)
        container.addView((item as IOccasioCompatible<*>).asAndroidView)
    }
}
