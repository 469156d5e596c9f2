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
    public static final int native_payments_errorDialog_message = R.string.native_payments_errorDialog_message;
    public static final int native_share_mediaPreparationFailedDialog_title = R.string.native_share_mediaPreparationFailedDialog_title;
    public static final int native_share_mediaSavedDialog_message = R.string.native_share_mediaSavedDialog_message;
    public static final int native_share_mediaSaveFailedDialog_message = R.string.native_share_mediaSaveFailedDialog_message;
    public static final int native_share_permissionRefusedDialog_message = R.string.native_share_permissionRefusedDialog_message;
    public static final int native_misc_bluetoothPowerDialog_options_enable = R.string.native_misc_bluetoothPowerDialog_options_enable;
    public static final int native_share_permissionInformationDialog_message = R.string.native_share_permissionInformationDialog_message;
}
