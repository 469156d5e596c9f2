/*
 * Adapts a mutable list of countries for an Android list or dropdown: setCountries refills it and
 * notifies observers, getView binds each row through a cached CountryViewHolder, and getFilter
 * returns a CountryFilter reading the same list.
 */
package app.country

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import app.R

internal class CountryAdapter(private val context: Context) : BaseAdapter(), Filterable {

    val countries: MutableList<CountryModel> = mutableListOf()

    /**
     * Declared after countries so it receives the initialized list instance.
     */
    private val filter = CountryFilter(countries)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: CountryViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.country_view, parent, false)
            viewHolder = CountryViewHolder(view)
            // Caching the holder in the tag lets recycled rows skip findViewById, and the cast in
            // the else branch relies on it.
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as CountryViewHolder
        }

        viewHolder.bind(getItem(position))

        return view
    }

    override fun getItem(position: Int): CountryModel = countries[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = countries.size

    override fun getFilter(): Filter = filter

    fun setCountries(countries: List<CountryModel>) {
        // The list is refilled in place and never reassigned, so the filter keeps seeing current
        // data.
        this.countries.clear()
        this.countries.addAll(countries)
        this.notifyDataSetChanged()
    }

}
