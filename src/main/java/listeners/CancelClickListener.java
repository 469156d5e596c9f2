/*
 * Click handler that ignores the clicked view and sends a cancel user action to the controller's
 * action handler.
 */
package listeners;

import android.view.View;

import input.UserAction;
import threeds.sdk.internal.ui.controller.ScreenController;

public final class CancelClickListener implements View.OnClickListener {
    public final ScreenController callback;

    public CancelClickListener(ScreenController callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View it) {
        // The callback is not null-checked, so a null controller fails here on the first click.
        callback.actionHandler.handle(UserAction.Cancel.INSTANCE);
    }
}
