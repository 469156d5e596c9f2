package cynelia.com.occasio.javascript;

import org.mozilla.javascript.Function;

/**
 * A script function that native code holds and calls back, in the environment's scope.
 */
public class JavaScriptFunction {

    private final Function function;

    public JavaScriptFunction(Function function) {
        this.function = function;
    }

    public Function getFunction() {
        return function;
    }

    /**
     * Calls the function in the current event context, with the script forms of the arguments, and
     * wraps its result.
     */
    public JavaScriptValue call(JavaScriptValue... arguments) {
        JavaScriptEnvironment environment = JavaScriptEnvironment.getInstance();
        return environment.call(environment.getEventContext(), this, arguments);
    }
}
