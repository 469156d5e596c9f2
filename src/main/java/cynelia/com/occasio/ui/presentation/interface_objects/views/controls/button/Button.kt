/*
 * Puts a centred TextView inside a clickable frame, so a tap anywhere on the frame counts as a tap
 * on the button. One applier per property keeps the label's text and style in step with the
 * button's properties.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.button

import android.view.Gravity
import android.widget.TextView
import cynelia.com.occasio.io.property.SingleApplier
import cynelia.com.occasio.io.types.data.individual.Colour
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.font.Font
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout

/**
 * A titled button that runs its "tap" actions when it is tapped.
 */
class Button(parent: Parent, properties: ButtonProperties) : FrameLayout<ButtonProperties>(parent, properties) {
    val titleView = TextView(parent.context).apply { gravity = Gravity.CENTER }

    init {
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        isClickable = true
        // A tap runs the actions defined for the "tap" event, with this frame passed as the source
        // object.
        setOnClickListener { properties.performAction(this, "tap") }
        // A null title clears the label. A null font, size or colour in the appliers below leaves
        // the label's current style unchanged.
        apply(properties.mTitle, SingleApplier<Text> { titleView.text = it?.value })
        apply(properties.mFont, SingleApplier<Font> { font -> font?.resolveTypeface()?.let { titleView.typeface = it } })
        // Only a positive size is used, in scaled pixels as TextView.setTextSize takes it: 14
        // gives 14sp, while 0 or -2 is ignored.
        apply(properties.mFontSize, SingleApplier<Number> { size -> size?.toFloat()?.takeIf { it > 0 }?.let { titleView.textSize = it } })
        apply(properties.mTextColor, SingleApplier<Colour> { colour -> colour?.let { titleView.setTextColor(it.color) } })
    }
}
