/*
 * Looks up the flag and name views once at construction; bind then fills them for one country,
 * formatting the name and calling code through a string resource.
 */
package app.country

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R

internal class CountryViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val flagView: TextView = rootView.findViewById(R.id.textView_flag)
    private val countryView: TextView = rootView.findViewById(R.id.textView_country)

    fun bind(country: CountryModel) {
        flagView.text = country.emoji
        countryView.text = rootView.context.getString(
            R.string.checkout_mbway_country_name_format, country.countryName, country.callingCode,
        )
    }

}
