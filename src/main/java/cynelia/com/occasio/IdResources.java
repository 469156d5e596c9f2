package cynelia.com.occasio;

/**
 * The app's view ids (R.id) under the name the code uses.
 */
public final class IdResources {
    private IdResources() {
    }

    public static final int payment_control_loading_frame_layout = R.id.payment_control_loading_frame_layout;
    public static final int payment_control_loading_progress_bar = R.id.payment_control_loading_progress_bar;
    public static final int root_linear_layout_view = R.id.root_linear_layout_view;
    public static final int stripe_card_details_widget = R.id.stripe_card_details_widget;
    public static final int progress_loader = R.id.progress_loader;
    public static final int pay_button = R.id.pay_button;
}
