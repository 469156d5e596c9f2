package cynelia.com.occasio.scream.functions.string_formatters

import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.scream.localization.DecimalProperties

import java.text.NumberFormat

/**
 * A number as text in the default locale's number format, e.g. 1234.5 as "1,234.5".
 */
class FormatNumber {
    fun execute(number: Number): Text =
        Text(NumberFormat.getNumberInstance().format(number.toDouble()), DecimalProperties())
}
