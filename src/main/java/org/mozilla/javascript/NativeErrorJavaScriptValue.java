/*
 * Wraps a Rhino NativeError as a JavaScriptValue. Creating it through createInstance writes the
 * error text to the log before returning the wrapper, while the package-private constructor wraps
 * without logging. Conversions and checks are delegated to JavaScriptValueHelper, toString gives
 * the error's own text, and asJavaScriptValue returns the wrapped error.
 */
package org.mozilla.javascript;

import cynelia.com.occasio.javascript.JavaScriptFunction;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueHelper;
import cynelia.com.occasio.logging.Logger;

import java.util.Date;
import java.util.Map;

public class NativeErrorJavaScriptValue implements JavaScriptValue {

    private final NativeError value;

    /**
     * Skips the log line that createInstance writes.
     */
    NativeErrorJavaScriptValue(NativeError value){
        this.value = value;
    }

    public static NativeErrorJavaScriptValue createInstance(Object value) {
        // Null and values that are not NativeError throw ClassCastException, so nothing is logged
        // for them.
        if (!instanceOf(value)) {
            throw new ClassCastException("Error casting class");
        }

        NativeError error = (NativeError) value;
        // Logged on every call, so wrapping the same error twice logs it twice; the text is the
        // NativeError's toString with a NATIVE_ERROR prefix.
        Logger.logError("NATIVE_ERROR - " + error.toString());

        return new NativeErrorJavaScriptValue(error);
    }

    public static boolean instanceOf(Object value) {
        return value instanceof NativeError;
    }

    @Override
    public JavaScriptValue[] asArray() {
        return JavaScriptValueHelper.asArray(this);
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
        // Unlike the array and date wrappers, no type answer is fixed here; every type question
        // goes to the helper.
        return JavaScriptValueHelper.isArray(this);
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
        // Delegates to the wrapped error's toString, the same text that createInstance logs.
        return value.toString();
    }

    @Override
    public NativeError asJavaScriptValue() {
        // Returns the original NativeError, typed as such so callers need no cast.
        return value;
    }

}
