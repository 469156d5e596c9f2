/*
 * Android Filter that returns every item in the shared list whatever the constraint, publishes
 * nothing, and shows a selected TextItem as its text, or an empty string for anything else.
 */
package ui.textlist

import android.widget.Filter

class ItemFilter(private val itemList: List<TextItem>) : Filter() {
    override fun convertResultToString(resultValue: Any?): CharSequence {
        return (resultValue as? TextItem)?.text ?: ""
    }

    override fun performFiltering(con: CharSequence?): FilterResults {
        val results = FilterResults()

        results.values = itemList
        results.count = itemList.size
        return results
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {}
}
