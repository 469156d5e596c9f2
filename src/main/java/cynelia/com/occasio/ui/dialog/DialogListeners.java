package cynelia.com.occasio.ui.dialog;

/**
 * Hears the button a dialog of DialogManager was closed with.
 */
public abstract class DialogListeners {
    public abstract void onEvent(DialogEvent event);

    /**
     * Does nothing unless overridden; subclasses may call it first.
     */
    public static class Listener extends DialogListeners {
        @Override
        public void onEvent(DialogEvent event) {
        }
    }

    public abstract static class EventListener extends DialogListeners {
    }

    public static class Simple {
        /**
         * For a dialog that only informs.
         */
        public static class EmptyListener extends Listener {
        }
    }

    public static class Presets {
        /**
         * Closes the dialog and nothing more.
         */
        public static class Dismiss extends Listener {
        }
    }
}
