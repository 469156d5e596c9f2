/*
 * Every public method funnels into show. show maps the actions to button slots by position and
 * wraps each slot in a click listener that builds a DialogEvent, adding a ReviewFactory when the
 * context is an Activity. It then shows the dialog at once and returns it.
 */
package cynelia.com.occasio.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows alert dialogs whose buttons come from DialogActions: the first is OK (positive); with two
 * the second is CANCEL (negative); with three the second is NEUTRAL and the third CANCEL. The
 * listener hears the button pressed; a dialog closed with back is not reported.
 */
public final class DialogManager {
    private DialogManager() {
    }

    public static AlertDialog show(Context context, DialogListeners listener, String title, String message, DialogAction... actions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        // With 1 action there is OK only. With 2 there are OK and CANCEL. With 3 there are OK,
        // NEUTRAL and CANCEL. With 4 or more, only the first two are used, as OK and CANCEL. With
        // 0 there are no buttons.
        DialogEvent.Button[] buttons = actions.length == 3
                ? new DialogEvent.Button[]{DialogEvent.Button.OK, DialogEvent.Button.NEUTRAL, DialogEvent.Button.CANCEL}
                : new DialogEvent.Button[]{DialogEvent.Button.OK, DialogEvent.Button.CANCEL};
        for (int index = 0; index < actions.length && index < buttons.length; index++) {
            DialogEvent.Button button = buttons[index];
            // Each iteration captures its own button. With a null listener a click only closes the
            // dialog. The ReviewFactory is created at the moment of the click.
            DialogInterface.OnClickListener onClick = (dialog, which) -> {
                if (listener != null) listener.onEvent(new DialogEvent(button, context instanceof Activity ? new ReviewFactory((Activity) context) : null));
            };
            switch (button) {
                case OK:
                    builder.setPositiveButton(actions[index].getTitle(), onClick);
                    break;
                case NEUTRAL:
                    builder.setNeutralButton(actions[index].getTitle(), onClick);
                    break;
                case CANCEL:
                    builder.setNegativeButton(actions[index].getTitle(), onClick);
                    break;
            }
        }
        // Builder.show both creates and displays the dialog, so the returned dialog is already
        // visible.
        return builder.show();
    }

    public static AlertDialog showDialog(Context context, DialogListeners listener, String title, String message, DialogAction... actions) {
        return show(context, listener, title, message, actions);
    }

    public static AlertDialog showAlert(Context context, DialogListeners listener, String title, String message, DialogAction ok) {
        return show(context, listener, title, message, ok);
    }

    public static AlertDialog showChoice(Context context, DialogListeners listener, String title, String message, DialogAction ok, DialogAction cancel) {
        return show(context, listener, title, message, ok, cancel);
    }

    /**
     * The message comes as the first action when no message is given.
     */
    public static AlertDialog showOkDialog(Context context, DialogListeners listener, String title, String message, DialogAction messageAction, DialogAction ok) {
        // messageAction is not a button, and its title is used only when message is null; in that
        // case messageAction must be non-null.
        return show(context, listener, title, message != null ? message : messageAction.getTitle(), ok);
    }

    public static AlertDialog showOkCancelDialog(Context context, DialogListeners listener, String title, String message, DialogAction messageAction, DialogAction ok, DialogAction cancel) {
        // Like showOkDialog, but ok and cancel become the OK and CANCEL buttons.
        return show(context, listener, title, message != null ? message : messageAction.getTitle(), ok, cancel);
    }
}
