/*
 * Maps a numeric Value onto a SeekBar's integer progress from 0 to STEPS, and back again. The
 * applier refreshes the range and position each time it runs. The listener converts user moves
 * back into a number, using the range cached by the applier's last run.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.slider

import android.view.Gravity
import android.widget.SeekBar
import cynelia.com.occasio.io.property.AbstractApplier
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout

/**
 * A slider over [minimum_value, maximum_value] in STEPS steps: moving it sets "Value" and runs the
 * "change" actions.
 */
class Slider(parent: Parent, properties: SliderProperties) : FrameLayout<SliderProperties>(parent, properties) {
    val seekBar = SeekBar(parent.context).apply { max = STEPS }
    /**
     * These are cached so the listener can convert progress without re-reading properties; they
     * hold 0 and 1 until the applier first runs.
     */
    private var minimum = 0.0
    private var maximum = 1.0

    init {
        addView(seekBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
        apply(AbstractApplier { _, updatables ->
            minimum = properties.mMinimumValue.getOptionalValue(updatables)?.toDouble() ?: 0.0
            maximum = properties.mMaximumValue.getOptionalValue(updatables)?.toDouble() ?: 1.0
            val value = properties.mValue.getOptionalValue(updatables)?.toDouble() ?: minimum
            // With minimum 0 and maximum 10, a Value of 2.5 gives progress 250, and 15 is clamped
            // to 1000. If maximum is not above minimum, the progress is left as it was.
            if (maximum > minimum) seekBar.progress = ((value - minimum) / (maximum - minimum) * STEPS).toInt().coerceIn(0, STEPS)
        })
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Ignoring changes that did not come from the user keeps the applier's own
                // progress updates from writing Value back.
                if (!fromUser) return
                // Progress 250 over 0..10 gives 2.5, so values move in steps of one thousandth of
                // the range.
                val value = minimum + (maximum - minimum) * progress / STEPS
                if (properties.mValue.setValue(Number(value))) properties.performAction(this@Slider, "change")
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    companion object {
        const val STEPS = 1000
    }
}
