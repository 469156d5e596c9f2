/*
 * Builds a row view of text beside an accessory mark. The title and subtitle stack in a column,
 * and each of the three properties updates its own text view when applied.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.list.cell.standard

import android.view.Gravity
import android.widget.TextView
import cynelia.com.occasio.io.property.SingleApplier
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.ui.AccessoryMode
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.LinearLayout

/**
 * A table row: title over subtitle, with a disclosure or check mark at the end. A tap runs its
 * "tap" actions.
 */
class StandardRecyclerViewCell(parent: Parent, properties: StandardRecyclerViewCellProperties) :
    LinearLayout<StandardRecyclerViewCellProperties>(parent, properties) {
    val titleView = TextView(parent.context)
    val subtitleView = TextView(parent.context)
    val accessoryView = TextView(parent.context)

    init {
        // Centres the text column and the accessory vertically against each other.
        gravity = Gravity.CENTER_VERTICAL
        val texts = android.widget.LinearLayout(parent.context).apply { orientation = VERTICAL }
        texts.addView(titleView)
        texts.addView(subtitleView)
        // Zero width with weight 1 lets the text column take all the width the accessory leaves.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(accessoryView)
        setOnClickListener { properties.performAction(this, "tap") }
        apply(properties.mTitle, SingleApplier<Text> { titleView.text = it?.value })
        apply(properties.mSubtitle, SingleApplier<Text> {
            subtitleView.text = it?.value
            // A null subtitle hides the view entirely, so the title is centred alone in the row.
            subtitleView.visibility = if (it == null) GONE else VISIBLE
        })
        apply(properties.mAccessoryMode, SingleApplier<AccessoryMode> {
            // Any other mode, or none, clears the accessory text.
            accessoryView.text = when (it) {
                AccessoryMode.Disclosure -> "\u203A"
                AccessoryMode.Checkmark -> "\u2713"
                else -> ""
            }
        })
    }
}
