/*
 * Calls ModalPresenter.INSTANCE.pop() on every invocation, ignoring its action properties and
 * always returning null.
 */
package cynelia.com.occasio.javascript.action_bridges;

import cynelia.com.occasio.javascript.JavaScriptBridge;
import cynelia.com.occasio.javascript.JavaScriptValue;

import modal.ModalPresenter;

public class ModalPopBridge extends JavaScriptBridge {
    public static final String TYPE = "modal_pop";
    public static final String TAG = "ModalPopBridge";

    @Override
    public JavaScriptValue performAction(JavaScriptValue actionProperties) {
        ModalPresenter.INSTANCE.pop();
        return null;
    }

}
