package cynelia.com.occasio;

/**
 * The app's string resources (R.string) under the name the code uses.
 */
public final class StringResources {
    private StringResources() {
    }

    public static final int native_general_dialog_options_ok = R.string.native_general_dialog_options_ok;
    public static final int native_general_dialog_options_cancel = R.string.native_general_dialog_options_cancel;
    public static final int native_payments_errorDialog_message = R.string.native_payments_errorDialog_message;
}
