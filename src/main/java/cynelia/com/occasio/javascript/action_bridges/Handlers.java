package cynelia.com.occasio.javascript.action_bridges;

import cynelia.com.occasio.javascript.JavaScriptEnvironment;
import cynelia.com.occasio.javascript.JavaScriptFunction;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.storyboard.EventContext;

/**
 * Script callbacks that a bridge answers later.
 */
public final class Handlers {

    private Handlers() {
    }

    /**
     * The success and error functions a script handed to a bridge, called back in the event context
     * the bridge was called in. A missing function is skipped.
     */
    public static class State {
        private final EventContext eventContext;
        private final JavaScriptFunction successHandler;
        private final JavaScriptFunction errorHandler;

        public State(EventContext eventContext, JavaScriptFunction successHandler, JavaScriptFunction errorHandler) {
            this.eventContext = eventContext;
            this.successHandler = successHandler;
            this.errorHandler = errorHandler;
        }

        public void success(JavaScriptValue... returnValues) {
            call(successHandler, returnValues);
        }

        public void error(JavaScriptValue... returnValues) {
            call(errorHandler, returnValues);
        }

        private void call(JavaScriptFunction handler, JavaScriptValue[] values) {
            if (handler != null) {
                JavaScriptEnvironment.getInstance().call(eventContext, handler, values);
            }
        }
    }
}
