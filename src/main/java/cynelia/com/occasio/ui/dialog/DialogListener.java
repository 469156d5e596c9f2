/*
 * Dialog listeners carry an integer reference id from one lazily created registry.
 * RegisteredDialogListener takes its id at construction and gives it up on its first event;
 * LazyDialogListener asks the registry for its id on each call.
 */
package cynelia.com.occasio.ui.dialog;

import cynelia.com.occasio.utils.Registry;

public interface DialogListener {
  public void onEvent(DialogEvent event);

  int getReferenceId();

  public static class DialogListenerRegistry extends Registry<DialogListener> {
    private DialogListenerRegistry() {
    }

    private static DialogListenerRegistry instance;

    /**
     * Synchronizing the lazy creation yields a single instance across threads.
     */
    public static synchronized DialogListenerRegistry getInstance() {
      if (instance == null) {
        instance = new DialogListenerRegistry();
      }
      return instance;
    }
  }

  public static abstract class RegisteredDialogListener implements DialogListener {

    private final int id;

    protected RegisteredDialogListener() {
      id = DialogListenerRegistry.getInstance().register(this);
    }

    @Override
    final public int getReferenceId() {
      return id;
    }

    @Override
    public void onEvent(DialogEvent event) {
      // Unregisters on the first event, so subclasses overriding onEvent must call super to keep
      // this one-shot release.
      DialogListenerRegistry.getInstance().unregister(id);
    }


  }

  public static abstract class LazyDialogListener implements DialogListener {

    @Override
    final public int getReferenceId() {
      return DialogListenerRegistry.getInstance().idOf(this);
    }

    public static class NoOpDialogListener extends LazyDialogListener {

      @Override
      final public void onEvent(DialogEvent event) {
        // doing nothing
      }
    }

  }
}
