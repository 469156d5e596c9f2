package cynelia.com.occasio.javascript;

import java.util.Date;
import java.util.Map;

/**
 * A value passed between the native side and the scripts. Each conversion and test defaults to
 * JavaScriptValueHelper, which reads the value's script form (asJavaScriptValue).
 */
public interface JavaScriptValue {

    /**
     * The value as the script sees it: a Rhino object, a string, number or boolean, null or
     * Undefined.
     */
    Object asJavaScriptValue();

    default JavaScriptValue[] asArray() {
        return JavaScriptValueHelper.asArray(this);
    }

    default boolean asBoolean() {
        return JavaScriptValueHelper.asBoolean(this);
    }

    default Date asDate() {
        return JavaScriptValueHelper.asDate(this);
    }

    default JavaScriptFunction asFunction() {
        return JavaScriptValueHelper.asFunction(this);
    }

    default Number asNumber() {
        return JavaScriptValueHelper.asNumber(this);
    }

    default String asString() {
        return JavaScriptValueHelper.asString(this);
    }

    default boolean canRetrieveProperties() {
        return JavaScriptValueHelper.canRetrieveProperties(this);
    }

    default Map<String, JavaScriptValue> getAllProperties() {
        return JavaScriptValueHelper.getAllProperties(this);
    }

    default JavaScriptValue getProperty(String key) {
        return JavaScriptValueHelper.getProperty(this, key);
    }

    default boolean hasProperty(String key) {
        return JavaScriptValueHelper.hasProperty(this, key);
    }

    default boolean isArray() {
        return JavaScriptValueHelper.isArray(this);
    }

    default boolean isBoolean() {
        return JavaScriptValueHelper.isBoolean(this);
    }

    default boolean isDate() {
        return JavaScriptValueHelper.isDate(this);
    }

    default boolean isFunction() {
        return JavaScriptValueHelper.isFunction(this);
    }

    default boolean isNumber() {
        return JavaScriptValueHelper.isNumber(this);
    }

    default boolean isString() {
        return JavaScriptValueHelper.isString(this);
    }

    default boolean isUndefined() {
        return JavaScriptValueHelper.isUndefined(this);
    }
}
