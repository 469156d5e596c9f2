package cynelia.com.occasio.javascript;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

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
     * Calls the function with the script forms of the arguments and wraps its result.
     */
    public JavaScriptValue call(JavaScriptValue... arguments) {
        JavaScriptEnvironment environment = JavaScriptEnvironment.getInstance();
        Object[] args = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            args[i] = arguments[i].asJavaScriptValue();
        }
        Scriptable scope = environment.getScope();
        return JavaScriptValueFactory.create(function.call(environment.getJSContext(), scope, scope, args));
    }
}
