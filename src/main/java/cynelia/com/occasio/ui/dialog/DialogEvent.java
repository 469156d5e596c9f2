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

    public DialogEvent(Button button) {
        this.button = button;
        this.type = ButtonType.valueOf(button.name());
    }
}
