/*
 * Reads typed values out of JavaScriptValue objects and out of string-keyed maps of them. Each
 * typed getter delegates to a getProperty overload, passing the conversion to apply. getProperty
 * returns the default when the source is null or the entry is missing, null or undefined;
 * otherwise it returns whatever the conversion gives. The remaining helpers convert a whole map's
 * values or build a map with one fresh value per key.
 */
package cynelia.com.occasio.javascript

import java.util.Date

object JavaScriptUtils {

    @JvmStatic
    fun getString(javaScriptValue: JavaScriptValue?, propertyName: String): String? {
        return getString(javaScriptValue, propertyName, null)
    }

    /**
     * The default is used only when there is no value to convert. A present property whose
     * conversion returns null yields null, not the default.
     */
    @JvmStatic
    fun getString(javaScriptValue: JavaScriptValue?, propertyName: String, defaultValue: String?): String? {
        return getProperty(javaScriptValue, propertyName, defaultValue) { it.asString() }
    }

    @JvmStatic
    fun getBoolean(javaScriptValue: JavaScriptValue?, propertyName: String): Boolean? {
        return getProperty(javaScriptValue, propertyName, null) { it.asBoolean() }
    }

    @JvmStatic
    fun getDate(javaScriptValue: JavaScriptValue?, propertyName: String): Date? {
        return getProperty(javaScriptValue, propertyName, null) { it.asDate() }
    }

    @JvmStatic
    fun getArray(javaScriptValue: JavaScriptValue?, propertyName: String): Array<JavaScriptValue>? {
        return getProperty(javaScriptValue, propertyName, null) { it.asArray() }
    }

    @JvmStatic
    fun getNumber(javaScriptValue: JavaScriptValue?, propertyName: String): Number? {
        return getProperty(javaScriptValue, propertyName, null) { it.asNumber() }
    }

    @JvmStatic
    fun getFunction(javaScriptValue: JavaScriptValue?, propertyName: String): JavaScriptFunction? {
        return getProperty(javaScriptValue, propertyName, null) { it.asFunction() }
    }

    @JvmStatic
    fun getAllProperties(javaScriptValue: JavaScriptValue?, propertyName: String): Map<String, JavaScriptValue>? {
        return getProperty(javaScriptValue, propertyName, null) { it.getAllProperties() }
    }

    @JvmStatic
    fun getJSValue(javaScriptValue: JavaScriptValue?, propertyName: String): JavaScriptValue? {
        return getProperty(javaScriptValue, propertyName, null) { it }
    }

    /**
     * Example: with name "x" and default "a", a null object or an undefined x gives "a" without
     * calling unwrap. A defined x gives unwrap's result even when that result is null.
     */
    @JvmStatic
    fun <T> getProperty(
            javaScriptValue: JavaScriptValue?,
            name: String,
            defaultValue: T?,
            unwrap: (JavaScriptValue) -> T?
    ): T? {
        var valueGenerated: T? = defaultValue
        // if we have the property, parse its value.
        if (javaScriptValue != null) {
            val value = javaScriptValue.getProperty(name)
            if (value != null && !value.isUndefined()) {
                valueGenerated = unwrap(value)
            }
        }

        return valueGenerated
    }

    @JvmStatic
    fun getJSValue(map: Map<String, JavaScriptValue>?, key: String): JavaScriptValue? {
        // Goes through the three-argument overload, so the default here is null.
        return getProperty(map, key) { it }
    }

    /**
     * The containsKey check separates an absent key from one mapped to null, though both cases end
     * with the default.
     */
    @JvmStatic
    fun <T> getProperty(
            map: Map<String, JavaScriptValue>?,
            key: String,
            defaultValue: T?,
            unwrap: (JavaScriptValue) -> T?
    ): T? {
        var valueGenerated: T? = defaultValue
        // if we have the property, parse its value.
        if (map != null && map.containsKey(key)) {
            val value = map[key]
            if (value != null && !value.isUndefined()) {
                valueGenerated = unwrap(value)
            }
        }

        return valueGenerated
    }

    @JvmStatic
    fun <T> getProperty(
            map: Map<String, JavaScriptValue>?,
            key: String,
            unwrap: (JavaScriptValue) -> T?
    ): T? {
        return getProperty(
                map,
                key,
                null,
                unwrap
        )
    }

    /**
     * Keys are kept and each value is replaced by its asJavaScriptValue result; the input map
     * itself is left unchanged.
     */
    @JvmStatic
    fun mapToJavaValues(inputMap: Map<String, JavaScriptValue>): Map<String, Any?> {
        return inputMap.mapValues {
            it.value.asJavaScriptValue()
        }
    }

    /**
     * associateWith calls create once per key, so each key gets its own instance. A repeated key
     * in the list keeps only the last one created.
     */
    @JvmStatic
    fun generateMapOfNulls(keys: List<String>): Map<String, JavaScriptValue> {
        return keys.associateWith { JavaScriptValueFactory.create() }
    }
}
