/*
 * Shows an indeterminate circular progress spinner centred in a frame, with its tint and size
 * taken from the indicator's properties. The constructor creates the spinner, adds it to the
 * frame, and then passes the colour and size properties to apply with appliers that restyle the
 * spinner. getProgressBarSpinner exposes the spinner to other code.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.activity_indicator;

import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.ProgressBar;

import cynelia.com.occasio.io.property.SingleApplier;
import cynelia.com.occasio.io.types.data.individual.Colour;
import cynelia.com.occasio.io.types.data.ui.IndicatorSize;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout;
import cynelia.com.occasio.utils.DimensionUtils;

public class ActivityIndicator extends FrameLayout<ActivityIndicatorProperties> {

    /**
     * Spinner edge lengths in dp, converted to pixels by DimensionUtils before use.
     */
    private static final int SPINNER_SMALL_SIZE = 20;
    private static final int SPINNER_LARGE_SIZE = 40;
    private static final String TAG = "ActivityIndicator";

    private final ProgressBar progressBarSpinner;

    public ActivityIndicator(Parent parent, ActivityIndicatorProperties properties) {
        super(parent, properties);
        progressBarSpinner = new ProgressBar(parent.getContext());
        progressBarSpinner.setIndeterminate(true);
        addView(progressBarSpinner);

        apply(getProperties().mColour, new SingleApplier<Colour>() {
            @Override
            public void apply(Colour value) {
                if (value != null) {
                    // SRC_IN keeps the drawable's shape but paints it entirely in the given
                    // colour; a null colour leaves the spinner's default tint in place.
                    getProgressBarSpinner().getIndeterminateDrawable().setColorFilter(
                            value.getColor(), PorterDuff.Mode.SRC_IN);
                }
            }
        });

        apply(properties.mIndicatorSize, new SingleApplier<IndicatorSize>() {

            @Override
            public void apply(IndicatorSize value) {
                // Only IndicatorSize.Large picks 40 dp; any other value, null included, gives 20
                // dp. The result is used as a square centred in the frame.
                int size = DimensionUtils.dpToPixels(value == IndicatorSize.Large ?
                        SPINNER_LARGE_SIZE : SPINNER_SMALL_SIZE);
                android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                        size, size, Gravity.CENTER);
                progressBarSpinner.setLayoutParams(params);
            }
        });
    }

    public ProgressBar getProgressBarSpinner() {
        return progressBarSpinner;
    }
}
