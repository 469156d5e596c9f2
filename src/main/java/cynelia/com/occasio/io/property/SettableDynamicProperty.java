/*
 * A DynamicProperty that can also be set from a JavaScript value, which is converted by the
 * creator given at construction.
 */
package cynelia.com.occasio.io.property;

import cynelia.com.occasio.io.types.Creator;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.javascript.JavaScriptValue;

public class SettableDynamicProperty<T extends Type.Any<T>> extends DynamicProperty<T> {
    private final Creator.Any<T> creator;

    public SettableDynamicProperty(String name, Creator.Any<T> creator, T init) {
        super(name, init);
        this.creator = creator;
    }

    public void setFromJavaScript(JavaScriptValue value) {
        // A null JavaScript value sets the property to null instead of being converted.
        setValue(value != null ? creator.withJavaScriptValue(value) : null);
    }
}
