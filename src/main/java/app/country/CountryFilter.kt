/*
 * Filter for the country adapter: it returns the list it was given for any constraint and renders
 * a chosen CountryModel as its emoji plus calling code.
 */
package app.country

import android.widget.Filter

internal class CountryFilter(private val countries: List<CountryModel>) : Filter() {

    override fun convertResultToString(resultValue: Any?): CharSequence {
        // Anything that is not a CountryModel, including null, becomes an empty string.
        return (resultValue as? CountryModel)?.getEmojiWithCallingCode() ?: ""
    }

    // Always returns the full list; no filtering is applied.
    override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
        return Filter.FilterResults().apply {
            values = countries
            count = countries.size
        }
    }

    override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {}
}
