/*
 * Wraps a Rhino NativeDate as a JavaScriptValue that always reports itself as a date. asDate
 * converts the wrapped object to a java.util.Date through Context.jsToJava inside a lazy loader,
 * so the conversion happens only when a date is requested. Every other conversion and check is
 * delegated to JavaScriptValueHelper, and asJavaScriptValue hands back the original object.
 */
package org.mozilla.javascript;

import cynelia.com.occasio.javascript.JavaScriptFunction;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueHelper;
import cynelia.com.occasio.utils.LazyLoader;

import java.util.Date;
import java.util.Map;

public class NativeDateJavaScriptValue implements JavaScriptValue {

    private final NativeDate value;
    private final LazyLoader<Date> dateLazyLoader = new LazyLoader<Date>() {
        @Override
        protected Date getInstanceOf() {
            // jsToJava is asked for Date.class and its result is cast to Date; this does not run
            // at construction.
            return  (Date) Context.jsToJava(value, Date.class);
        }
    };

    /**
     * Package-private; createInstance is the checked entry point.
     */
    NativeDateJavaScriptValue(NativeDate value) {
        this.value = value;
    }

    public static NativeDateJavaScriptValue createInstance(Object value) {
        // Null and non-NativeDate values throw ClassCastException instead of producing a wrapper.
        if (!instanceOf(value)) {
            throw new ClassCastException("Error casting class");
        }

        return new NativeDateJavaScriptValue((NativeDate) value);
    }

    public static boolean instanceOf(Object value) {
        return value instanceof NativeDate;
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
        // Returns whatever the loader produces from the wrapped value; isDate answers true without
        // consulting it.
        return dateLazyLoader.get();
    }

    @Override
    public JavaScriptFunction asFunction() {
        return JavaScriptValueHelper.asFunction(this);
    }

    @Override
    public Object asJavaScriptValue() {
        // The unconverted NativeDate, not the Date from asDate.
        return value;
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
        return JavaScriptValueHelper.isArray(this);
    }

    @Override
    public boolean isBoolean() {
        return JavaScriptValueHelper.isBoolean(this);
    }

    @Override
    public boolean isDate() {
        // Fixed true, since the constructor only accepts a NativeDate.
        return true;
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

}
