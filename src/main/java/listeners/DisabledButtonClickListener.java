/*
 * Click handler that stops its button from taking further clicks and then reports a button press
 * to the controller's action handler. The button is optional, while the controller must be
 * present.
 */
package listeners;

import android.view.View;

import com.stripe.android.stripe3ds2.views.ThreeDS2Button;

import input.UserAction;
import threeds.sdk.internal.ui.controller.ScreenController;

public final class DisabledButtonClickListener implements View.OnClickListener {
    public final ScreenController callback;
    public final ThreeDS2Button button;

    public DisabledButtonClickListener(ScreenController callback, ThreeDS2Button button) {
        this.callback = callback;
        this.button = button;
    }

    @Override
    public final void onClick(View it) {
        ScreenController callback = this.callback;
        ThreeDS2Button button = this.button;
        if (button != null) {
            // Setting clickable to false stops the same button from taking more clicks until
            // something sets it clickable again.
            button.setClickable(false);
        }
        // The press is reported even when the button is null, because only the setClickable call
        // is guarded.
        callback.actionHandler.handle(UserAction.ButtonPressed.INSTANCE);
    }
}
