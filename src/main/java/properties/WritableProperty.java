package properties;

import cynelia.com.occasio.javascript.JavaScriptValue;

/**
 * A property that a script may set directly with a script value.
 */
public interface WritableProperty {
    void setValue(JavaScriptValue value);
}
