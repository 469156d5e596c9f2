/*
 * Wraps a Rhino Arguments object as a JavaScriptValue that always reports itself as an array.
 * asArray and toString use an element array that the lazy loader builds when asked, wrapping each
 * argument through JavaScriptValueFactory. Every other conversion and check goes to
 * JavaScriptValueHelper with this wrapper, and asJavaScriptValue returns the wrapped object
 * unchanged.
 */
package org.mozilla.javascript;

import cynelia.com.occasio.javascript.JavaScriptFunction;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.javascript.JavaScriptValueHelper;
import cynelia.com.occasio.utils.LazyLoader;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class ArgumentsJavaScriptValue implements JavaScriptValue {

    private final Arguments value;
    private final LazyLoader<JavaScriptValue[]> arrayLazyLoader = new LazyLoader<JavaScriptValue[]>() {
        @Override
        protected JavaScriptValue[] getInstanceOf() {
            // The cast from Object to int needs the length property to hold an Integer at runtime;
            // a length of 0 yields an empty array.
            int length = (int) value.get("length");
            JavaScriptValue[] array = new JavaScriptValue[length];
            for (int i = 0; i < length; i++) {
                // Each element is wrapped by the factory at the same index it has in the
                // arguments.
                array[i] = JavaScriptValueFactory.create(value.get(i));
            }
            return array;
        }
    };

    /**
     * Package-private; outside code goes through createInstance, which checks the type first.
     */
    ArgumentsJavaScriptValue(Arguments value) {
        this.value = value;
    }

    public static ArgumentsJavaScriptValue createInstance(Object value) {
        // Any value that is not an Arguments, null included, is rejected with ClassCastException
        // instead of being wrapped.
        if (!instanceOf(value)) {
            throw new ClassCastException("Error casting class");
        }

        return new ArgumentsJavaScriptValue((Arguments) value);
    }

    public static boolean instanceOf(Object value) {
        return value instanceof Arguments;
    }

    @Override
    public JavaScriptValue[] asArray() {
        return arrayLazyLoader.get();
    }

    @Override
    public boolean asBoolean() {
        return JavaScriptValueHelper.asBoolean(this);
    }

    @Override
    public Date asDate() {
        return JavaScriptValueHelper.asDate(this);
    }

    @Override
    public JavaScriptFunction asFunction() {
        return JavaScriptValueHelper.asFunction(this);
    }

    @Override
    public Number asNumber() {
        return JavaScriptValueHelper.asNumber(this);
    }

    @Override
    public String asString() {
        return JavaScriptValueHelper.asString(this);
    }

    @Override
    public boolean canRetrieveProperties() {
        return JavaScriptValueHelper.canRetrieveProperties(this);
    }

    @Override
    public Map getAllProperties() {
        return JavaScriptValueHelper.getAllProperties(this);
    }

    @Override
    public JavaScriptValue getProperty(String key) {
        return JavaScriptValueHelper.getProperty(this, key);
    }

    @Override
    public boolean hasProperty(String key) {
        return JavaScriptValueHelper.hasProperty(this, key);
    }

    @Override
    public boolean isArray() {
        // Always true, matching asArray, which returns the arguments as elements instead of going
        // through the helper.
        return true;
    }

    @Override
    public boolean isBoolean() {
        return JavaScriptValueHelper.isBoolean(this);
    }

    @Override
    public boolean isDate() {
        return JavaScriptValueHelper.isDate(this);
    }

    @Override
    public boolean isFunction() {
        return JavaScriptValueHelper.isFunction(this);
    }

    @Override
    public boolean isNumber() {
        return JavaScriptValueHelper.isNumber(this);
    }

    @Override
    public boolean isString() {
        return JavaScriptValueHelper.isString(this);
    }

    @Override
    public boolean isUndefined() {
        return JavaScriptValueHelper.isUndefined(this);
    }

    @Override
    public String toString() {
        // Prints the wrapped elements, so two arguments give the form [a, b] using each element's
        // own toString.
        return Arrays.toString(asArray());
    }

    @Override
    public Arguments asJavaScriptValue() {
        return value;
    }

}
