package cynelia.com.occasio.scream.localization

import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.Text
import org.json.JSONObject

/**
 * Values looked up by key. A value is a JSON primitive, or an object keyed by locale from which
 * the best locale is picked. In text, each "{name}" is replaced by the token of that name (a null
 * token by nothing).
 */
open class TokenizedContainer(private val entries: List<JSONObject>) {

    private fun primitive(key: String): PrimitiveWrapper<*>? {
        val source = entries.firstOrNull { it.has(key) } ?: return null
        val localized = source.optJSONObject(key)
        if (localized != null) return Localization.getLocalisedPrimitive(localized)
        val value = source.opt(key)
        return if (PrimitiveWrapper.isPrimitive(value)) PrimitiveWrapper.fromObject(value) else null
    }

    fun getData(key: String): Type.Data<*, *>? = primitive(key)?.toDataType()

    fun getData(key: String, tokens: Map<String, Text?>): Type.Data<*, *>? {
        val value = primitive(key) ?: return null
        if (value !is PrimitiveWrapper.String) return value.toDataType()
        var text: String = value.value
        for ((name, token) in tokens) {
            text = text.replace("{$name}", token?.value ?: "")
        }
        return Text(text)
    }
}
