/*
 * Caches the row's text view once, so each bind only sets the item's text.
 */
package ui.textlist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ui.R

class TextItemViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val textView: TextView = rootView.findViewById(R.id.textView_text)


    fun bind(item: TextItem) {
        textView.text = item.text
    }

}
