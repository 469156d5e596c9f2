package cynelia.com.occasio.ui.dialog;

/**
 * The button a dialog was closed with: button is its place (OK, NEUTRAL, CANCEL), type the same
 * answer for listeners that read it as a type.
 */
public class DialogEvent {
    public enum Button { OK, NEUTRAL, CANCEL }

    public enum ButtonType { OK, NEUTRAL, CANCEL }

    public final Button button;
    public final ButtonType type;
    /** Asks for a review from the activity that showed the dialog (null when no activity did). */
    public final ReviewFactory reviewFactory;

    public DialogEvent(Button button) {
        this(button, null);
    }

    public DialogEvent(Button button, ReviewFactory reviewFactory) {
        this.button = button;
        this.type = ButtonType.valueOf(button.name());
        this.reviewFactory = reviewFactory;
    }
}
