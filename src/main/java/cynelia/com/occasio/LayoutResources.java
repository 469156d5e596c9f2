package cynelia.com.occasio;

/**
 * The app's layouts (R.layout) under the name the code uses.
 * The app's layout resources (R.layout) under the name the code uses.
 */
public final class LayoutResources {
    private LayoutResources() {
    }

    public static final int map_view = R.layout.map_view;
    public static final int activity_notification = R.layout.activity_notification;
    public static final int payment_control_fragment_view = R.layout.payment_control_fragment_view;
    public static final int card_details_activity_layout = R.layout.card_details_activity_layout;
    public static final int google_pay_activity_layout = R.layout.google_pay_activity_layout;
    public static final int progress_dialog = R.layout.progress_dialog;
    public static final int view_interface = R.layout.view_interface;
}
