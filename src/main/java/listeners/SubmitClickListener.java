/*
 * Click handler that ignores the clicked view and asks the controller to submit;
 * RetryClickListener makes the same call.
 */
package listeners;

import android.view.View;

import threeds.sdk.internal.ui.controller.ScreenController;

public final class SubmitClickListener implements View.OnClickListener {
    public final ScreenController callback;

    public SubmitClickListener(ScreenController callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View it) {
        callback.submit();
    }
}
