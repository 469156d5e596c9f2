/*
 * Click handler that ignores the clicked view and asks the controller to submit, the same call
 * SubmitClickListener makes.
 */
package listeners;

import android.view.View;

import threeds.sdk.internal.ui.controller.ScreenController;

public final class RetryClickListener implements View.OnClickListener {
    public final ScreenController callback;

    public RetryClickListener(ScreenController callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View it) {
        callback.submit();
    }
}
