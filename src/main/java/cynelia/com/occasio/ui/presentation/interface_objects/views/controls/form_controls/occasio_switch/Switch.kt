/*
 * Binds a platform switch's checked state to "Value" in both directions. The applier pushes Value
 * into the switch, and the listener writes the user's flips back.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.occasio_switch

import android.view.Gravity
import cynelia.com.occasio.io.property.SingleApplier
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout

/**
 * An on/off switch: flipping it sets "Value" and runs the "change" actions.
 */
class Switch(parent: Parent, properties: SwitchProperties) : FrameLayout<SwitchProperties>(parent, properties) {
    val switchView = android.widget.Switch(parent.context)

    init {
        addView(switchView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
        // A missing Value (null) shows the switch off, the same as false.
        apply(properties.mValue, SingleApplier<Bool> { switchView.isChecked = it?.value == true })
        // The listener is attached after the applier is registered, and "change" actions run only
        // when setValue returns true for the new state.
        switchView.setOnCheckedChangeListener { _, checked ->
            if (properties.mValue.setValue(Bool(checked))) properties.performAction(this, "change")
        }
    }
}
