/*
 * Wraps one value each behind the JavaScriptValue interface, and each class overrides only the
 * accessors that fit its kind. asJavaScriptValue is the way out to Rhino. Arrays, maps and dates
 * build new objects through the shared JavaScriptEnvironment's context and scope on every call.
 * Elements and entries are converted by their own asJavaScriptValue, so a map of lists becomes
 * nested script objects. A wrapped null gives null there, not an empty object.
 */
package cynelia.com.occasio.javascript

import java.util.Date

import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

// The JavaScriptValue kinds that JavaScriptValueFactory builds. Values already in script form
// are held as they are; native collections, maps and dates are turned into script objects of the
// environment's scope when asJavaScriptValue asks for them.

/** Null counts as undefined to native readers: JavaScriptUtils gives its default for both. */
class NullJavaScriptValue : JavaScriptValue {
    override fun asJavaScriptValue(): Any? = null
    override fun isUndefined(): Boolean = true
    override fun toString() = "null"
}

class UndefinedJavaScriptValue : JavaScriptValue {
    /**
     * Rhino's Undefined singleton, so scripts see undefined rather than null.
     */
    override fun asJavaScriptValue(): Any = Undefined.instance
    override fun toString() = "undefined"
}

class StringJavaScriptValue(private val value: String?) : JavaScriptValue {
    override fun asJavaScriptValue(): Any? = value
    override fun asString(): String? = value
    override fun toString() = value.toString()
}

class NumberJavaScriptValue(private val value: Number?) : JavaScriptValue {
    override fun asJavaScriptValue(): Any? = value
    override fun asNumber(): Number? = value
    override fun toString() = value.toString()
}

class BooleanJavaScriptValue(private val value: Boolean) : JavaScriptValue {
    override fun asJavaScriptValue(): Any = value
    override fun asBoolean(): Boolean = value
    override fun toString() = value.toString()
}

open class ArrayJavaScriptValue(private val values: Array<JavaScriptValue>?) : JavaScriptValue {
    override fun asJavaScriptValue(): Any? {
        val environment = JavaScriptEnvironment.getInstance()
        return values?.let {
            // Elements convert in order: [String "a", Number 1] becomes the script array ["a", 1].
            environment.jsContext.newArray(environment.scope, Array(it.size) { i -> it[i].asJavaScriptValue() })
        }
    }
    override fun asArray(): Array<JavaScriptValue>? = values
    /**
     * A wrapped null array reports false here, and asArray hands back that null.
     */
    override fun isArray(): Boolean = values != null
    override fun toString() = values.contentToString()
}

/**
 * The list is copied into an array here, so later changes to it are not seen.
 */
class ListJavaScriptValue(list: List<JavaScriptValue>?) : ArrayJavaScriptValue(list?.toTypedArray())

class NativeArrayJavaScriptValue(private val array: NativeArray?) : JavaScriptValue {
    override fun asJavaScriptValue(): Any? = array
    /**
     * The contents come from the interface's own asArray, which is not overridden here.
     */
    override fun toString() = asArray().contentToString()
}

class MapJavaScriptValue(private val map: Map<String, JavaScriptValue>?) : JavaScriptValue {
    override fun asJavaScriptValue(): Any? {
        val environment = JavaScriptEnvironment.getInstance()
        return map?.let {
            val jsObject = environment.jsContext.newObject(environment.scope)
            // Each entry's value converts recursively, so nested maps become nested script
            // objects; the map's iteration order sets the property order.
            it.forEach { (key, value) -> ScriptableObject.putProperty(jsObject, key, value.asJavaScriptValue()) }
            jsObject
        }
    }
    override fun canRetrieveProperties(): Boolean = map != null
    override fun getAllProperties(): Map<String, JavaScriptValue>? = map
    override fun getProperty(key: String): JavaScriptValue =
        map?.get(key) ?: JavaScriptValueFactory.createUndefined()
    /**
     * False for a null map as well as for an absent key.
     */
    override fun hasProperty(key: String): Boolean = map?.containsKey(key) == true
    override fun toString() = map.toString()
}

class DateJavaScriptValue(private val date: Date?) : JavaScriptValue {
    override fun asJavaScriptValue(): Any? {
        val environment = JavaScriptEnvironment.getInstance()
        // Calls the script Date constructor with epoch milliseconds as a double: Date(0) becomes
        // new Date(0.0).
        return date?.let { environment.jsContext.newObject(environment.scope, "Date", arrayOf(it.time.toDouble())) }
    }
    override fun asDate(): Date? = date
    override fun isDate(): Boolean = date != null
    override fun toString() = date.toString()
}

class FunctionJavaScriptValue(private val function: JavaScriptFunction?) : JavaScriptValue {
    /**
     * The script function held inside the wrapper, or null when none was given.
     */
    override fun asJavaScriptValue(): Any? = function?.function
    override fun asFunction(): JavaScriptFunction? = function
}

class NativeObjectJavaScriptValue(private val jsObject: NativeObject?) : JavaScriptValue {
    override fun asJavaScriptValue(): Any? = jsObject
    /**
     * The text comes from the interface's getAllProperties, which is not overridden here.
     */
    override fun toString() = getAllProperties().toString()
}
