package cynelia.com.occasio.ui.dialog;

/**
 * A dialog button, or the message line of an OK / OK-cancel dialog.
 */
public class DialogAction {
    private final String title;
    private final boolean preferred;

    public DialogAction(String title) {
        this(title, false);
    }

    /**
     * preferred marks the answer the caller expects; the platform dialog draws every button alike.
     */
    public DialogAction(String title, boolean preferred) {
        this.title = title;
        this.preferred = preferred;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPreferred() {
        return preferred;
    }
}
