/*
 * Backs a list widget with a mutable list of TextItem subtypes. Each row view is inflated once,
 * then reused, and its text is bound through a holder kept in the view's tag. setItems replaces
 * the list contents in place and notifies observers. The filter reads that same list.
 */
package ui.textlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import ui.R

class TextItemAdapter<T : TextItem>(private val context: Context) : BaseAdapter(), Filterable {

    private val items = arrayListOf<T>()

    /**
     * The filter gets this same list instance, so later setItems calls are visible to it without
     * building a new filter.
     */
    private val filter = ItemFilter(items)

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): T {
        return items[position]
    }

    fun findItem(predicate: (T) -> Boolean): T? {
        return items.find(predicate)

    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?,
    ): View {
        val view: View
        val holder: TextItemViewHolder

        // A recycled view already carries its holder in its tag, set below when the view was first
        // inflated.
        if (convertView == null) {
            view =
                LayoutInflater.from(context).inflate(R.layout.simple_text_item_view, parent, false)
            holder = TextItemViewHolder(view)
            view.tag = holder

        } else {
            view = convertView
            holder = convertView.tag as TextItemViewHolder
        }

        holder.bind(getItem(position))

        return view
    }

    override fun getFilter(): Filter {
        return filter;
    }

    fun setItems(itemList: List<T>) {
        items.clear();
        items.addAll(itemList)
        notifyDataSetChanged()
    }

}
