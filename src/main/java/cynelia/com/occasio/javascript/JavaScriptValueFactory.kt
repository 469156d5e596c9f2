/*
 * Converts Kotlin, Java and Rhino values into the app's JavaScriptValue wrappers so that bridges
 * can hand results back to scripts. Each typed overload wraps its argument in the matching wrapper
 * class and passes nulls through unchanged. The catch-all create(Any?) picks a wrapper at runtime
 * by testing the value against a fixed sequence of types. That order matters where one type also
 * satisfies a later, broader check.
 */
package cynelia.com.occasio.javascript

import cynelia.com.occasio.scream.schema.RecordIdentifier

import java.util.Date

import org.mozilla.javascript.ArgumentsJavaScriptValue
import org.mozilla.javascript.ConsString
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeDateJavaScriptValue
import org.mozilla.javascript.NativeErrorJavaScriptValue
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.Undefined

object JavaScriptValueFactory {

    /**
     * Takes no argument and produces the JavaScript null value, as opposed to createUndefined
     * below.
     */
    @JvmStatic
    fun create(): JavaScriptValue {
        return NullJavaScriptValue()
    }

    @JvmStatic
    fun createUndefined(): JavaScriptValue {
        return UndefinedJavaScriptValue()
    }

    @JvmStatic
    fun create(s: String?): JavaScriptValue {
        return StringJavaScriptValue(s)
    }

    @JvmStatic
    fun create(number: Number?): JavaScriptValue {
        return NumberJavaScriptValue(number)
    }

    @JvmStatic
    fun create(value: Boolean): JavaScriptValue {
        return BooleanJavaScriptValue(value)
    }

    @JvmStatic
    fun create(values: Array<JavaScriptValue>?): JavaScriptValue {
        return ArrayJavaScriptValue(values)
    }

    @JvmStatic
    fun create(array: NativeArray?): JavaScriptValue {
        return NativeArrayJavaScriptValue(array)
    }

    @JvmStatic
    fun create(map: Map<String, JavaScriptValue>?): JavaScriptValue {
        return MapJavaScriptValue(map)
    }

    @JvmStatic
    fun create(date: Date?): JavaScriptValue {
        return DateJavaScriptValue(date)
    }

    @JvmStatic
    fun create(function: JavaScriptFunction?): JavaScriptValue {
        return FunctionJavaScriptValue(function)
    }

    @JvmStatic
    fun create(list: List<JavaScriptValue>?): JavaScriptValue {
        return ListJavaScriptValue(list)
    }

    @JvmStatic
    fun create(`object`: NativeObject?): JavaScriptValue {
        return NativeObjectJavaScriptValue(`object`)
    }

    /**
     * Order of checks matters: Rhino's NativeObject implements java.util.Map and NativeArray
     * implements java.util.List, so the NativeObject branch must precede the Map branch, and the
     * NativeArray branch must precede the List branch. Anything matching no branch throws
     * ClassCastException naming its runtime class.
     */
    @JvmStatic
    fun create(o: Any?): JavaScriptValue {
        return when {
            o is String -> StringJavaScriptValue(o)
            o is Number -> NumberJavaScriptValue(o)
            o is Boolean -> BooleanJavaScriptValue(o)
            // The casts only check the container type, not its elements, so an array, map or list
            // holding other element types gets through here unchanged.
            o is Array<*> -> {
                @Suppress("UNCHECKED_CAST")
                ArrayJavaScriptValue(o as Array<JavaScriptValue>)
            }
            o is NativeObject -> NativeObjectJavaScriptValue(o)
            o is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                MapJavaScriptValue(o as Map<String, JavaScriptValue>)
            }
            o is Date -> DateJavaScriptValue(o)
            o is NativeArray -> NativeArrayJavaScriptValue(o)
            o is List<*> -> {
                @Suppress("UNCHECKED_CAST")
                ListJavaScriptValue(o as List<JavaScriptValue>)
            }
            o is Function -> FunctionJavaScriptValue(JavaScriptFunction(o))
            NativeDateJavaScriptValue.instanceOf(o) -> NativeDateJavaScriptValue.createInstance(o)
            ArgumentsJavaScriptValue.instanceOf(o) -> ArgumentsJavaScriptValue.createInstance(o)
            NativeErrorJavaScriptValue.instanceOf(o) -> NativeErrorJavaScriptValue.createInstance(o)
            // ConsString is Rhino's lazily concatenated string; toString flattens it into a plain
            // String before wrapping.
            o is ConsString -> StringJavaScriptValue(o.toString())
            o is Undefined -> UndefinedJavaScriptValue()
            o == null -> NullJavaScriptValue()
            // Record identifiers map by variant: numeric ids become numbers and UUID ids become
            // their string form.
            o is RecordIdentifier.IDType.Numeric -> NumberJavaScriptValue(o.id)
            o is RecordIdentifier.IDType.Uuid -> StringJavaScriptValue(o.uuid.toString())
            else -> throw ClassCastException("Unable to convert type ${o.javaClass.name}")
        }
    }
}
