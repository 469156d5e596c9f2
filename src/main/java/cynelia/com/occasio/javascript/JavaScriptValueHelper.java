/*
 * Reads a JavaScriptValue's Rhino form and either converts it to a Java type or tests its kind, so
 * every implementation shares one set of rules. Nested values are wrapped again through
 * JavaScriptValueFactory, and wrap turns Rhino's NOT_FOUND marker into an undefined value.
 */
package cynelia.com.occasio.javascript;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Conversions and type tests shared by every JavaScriptValue, read from the value's script form.
 * A conversion that does not apply gives null (false for asBoolean).
 */
public final class JavaScriptValueHelper {

    private JavaScriptValueHelper() {
    }

    private static JavaScriptValue wrap(Object value) {
        // Rhino answers NOT_FOUND for array holes and absent ids; mapping it to undefined keeps
        // that marker away from callers.
        return value == Scriptable.NOT_FOUND
                ? JavaScriptValueFactory.createUndefined()
                : JavaScriptValueFactory.create(value);
    }

    private static boolean isDateObject(Object value) {
        return value instanceof Scriptable && "Date".equals(((Scriptable) value).getClassName());
    }

    public static JavaScriptValue[] asArray(JavaScriptValue value) {
        Object o = value.asJavaScriptValue();
        if (!(o instanceof NativeArray)) {
            return null;
        }
        NativeArray array = (NativeArray) o;
        // Indices run from 0 to length-1, so [1,,3] gives three values with undefined in the
        // middle.
        JavaScriptValue[] result = new JavaScriptValue[(int) array.getLength()];
        for (int i = 0; i < result.length; i++) {
            result[i] = wrap(array.get(i, array));
        }
        return result;
    }

    public static boolean asBoolean(JavaScriptValue value) {
        // Follows script truthiness: 0, "", null and undefined give false, while "0" and any
        // object give true.
        return Context.toBoolean(value.asJavaScriptValue());
    }

    public static Date asDate(JavaScriptValue value) {
        Object o = value.asJavaScriptValue();
        if (isDateObject(o)) {
            // Date objects convert through Rhino. Bare numbers are read as milliseconds since the
            // epoch and truncated, so 1.9 gives 1 ms.
            return (Date) Context.jsToJava(o, Date.class);
        }
        return o instanceof Number ? new Date(((Number) o).longValue()) : null;
    }

    public static JavaScriptFunction asFunction(JavaScriptValue value) {
        Object o = value.asJavaScriptValue();
        return o instanceof Function ? new JavaScriptFunction((Function) o) : null;
    }

    public static Number asNumber(JavaScriptValue value) {
        Object o = value.asJavaScriptValue();
        if (o == null || Undefined.isUndefined(o)) {
            return null;
        }
        // Other values get script number conversion, so "12" gives 12.0 and "abc" gives NaN.
        return o instanceof Number ? (Number) o : Context.toNumber(o);
    }

    public static String asString(JavaScriptValue value) {
        Object o = value.asJavaScriptValue();
        if (o == null || Undefined.isUndefined(o)) {
            return null;
        }
        // CharSequence covers Rhino's concatenated strings as well as java.lang.String.
        if (o instanceof CharSequence) {
            return o.toString();
        }
        // Context.toString runs inside an enter/exit pair, and the finally block keeps the exit
        // balanced with this enter on the calling thread.
        Context.enter();
        try {
            return Context.toString(o);
        } finally {
            Context.exit();
        }
    }

    public static boolean canRetrieveProperties(JavaScriptValue value) {
        return value.asJavaScriptValue() instanceof Scriptable;
    }

    public static Map<String, JavaScriptValue> getAllProperties(JavaScriptValue value) {
        Object o = value.asJavaScriptValue();
        if (!(o instanceof Scriptable)) {
            return null;
        }
        Scriptable object = (Scriptable) o;
        Map<String, JavaScriptValue> properties = new LinkedHashMap<>();
        // Integer ids are array indices and must be read by index. The map keeps the order getIds
        // reports, with keys as text such as "0".
        for (Object id : object.getIds()) {
            Object property = id instanceof Integer
                    ? object.get((Integer) id, object)
                    : object.get(id.toString(), object);
            properties.put(id.toString(), wrap(property));
        }
        return properties;
    }

    /**
     * The named property of an object, or null when the object has no such property.
     */
    public static JavaScriptValue getProperty(JavaScriptValue value, String key) {
        Object o = value.asJavaScriptValue();
        if (!(o instanceof Scriptable)) {
            // A non-object gives an undefined value, while an object that lacks the key gives
            // null, so callers must handle both.
            return JavaScriptValueFactory.createUndefined();
        }
        // ScriptableObject.getProperty also searches the prototype chain, so inherited members are
        // found; hasProperty below does the same.
        Object property = ScriptableObject.getProperty((Scriptable) o, key);
        return property == Scriptable.NOT_FOUND ? null : wrap(property);
    }

    public static boolean hasProperty(JavaScriptValue value, String key) {
        Object o = value.asJavaScriptValue();
        return o instanceof Scriptable && ScriptableObject.hasProperty((Scriptable) o, key);
    }

    public static boolean isArray(JavaScriptValue value) {
        return value.asJavaScriptValue() instanceof NativeArray;
    }

    public static boolean isBoolean(JavaScriptValue value) {
        return value.asJavaScriptValue() instanceof Boolean;
    }

    public static boolean isDate(JavaScriptValue value) {
        return isDateObject(value.asJavaScriptValue());
    }

    public static boolean isFunction(JavaScriptValue value) {
        return value.asJavaScriptValue() instanceof Function;
    }

    public static boolean isNumber(JavaScriptValue value) {
        // Rhino numbers arrive as boxed Java numbers, so numeric strings do not count.
        return value.asJavaScriptValue() instanceof Number;
    }

    public static boolean isString(JavaScriptValue value) {
        return value.asJavaScriptValue() instanceof CharSequence;
    }

    public static boolean isUndefined(JavaScriptValue value) {
        return Undefined.isUndefined(value.asJavaScriptValue());
    }
}
