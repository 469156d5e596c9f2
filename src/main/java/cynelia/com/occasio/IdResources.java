package cynelia.com.occasio;

/**
 * The app's view ids (R.id) under the name the code uses.
 */
public final class IdResources {
    private IdResources() {
    }

    public static final int controls_container = R.id.controls_container;
    public static final int directions_info_label_tv = R.id.directions_info_label_tv;
    public static final int map_view = R.id.map_view;
    public static final int my_location_button = R.id.my_location_button;
    public static final int route_options_button = R.id.route_options_button;
    public static final int toolbar = R.id.toolbar;
    public static final int loading_spinner = R.id.loading_spinner;
    public static final int webview = R.id.webview;
    public static final int payment_control_loading_frame_layout = R.id.payment_control_loading_frame_layout;
    public static final int payment_control_loading_progress_bar = R.id.payment_control_loading_progress_bar;
    public static final int root_linear_layout_view = R.id.root_linear_layout_view;
    public static final int stripe_card_details_widget = R.id.stripe_card_details_widget;
    public static final int progress_loader = R.id.progress_loader;
    public static final int pay_button = R.id.pay_button;
    public static final int progress_dialog_determinate_progress_indicator = R.id.progress_dialog_determinate_progress_indicator;
    public static final int progress_dialog_indeterminate_progress_indicator = R.id.progress_dialog_indeterminate_progress_indicator;
    public static final int background_image = R.id.background_image;
    public static final int container = R.id.container;
}
