package cynelia.com.occasio;

/**
 * The app's string resources (R.string) under the name the code uses.
 */
public final class StringResources {
    private StringResources() {
    }

    public static final int native_general_dialog_options_ok = R.string.native_general_dialog_options_ok;
    public static final int native_general_dialog_options_cancel = R.string.native_general_dialog_options_cancel;
    public static final int native_notifications_messageErrorDialog_message = R.string.native_notifications_messageErrorDialog_message;
    public static final int native_notifications_messageErrorDialog_options_tryAgain = R.string.native_notifications_messageErrorDialog_options_tryAgain;
    public static final int gcm_defaultSenderId = R.string.gcm_defaultSenderId;
}
