/*
 * Script bridge that resolves localized text by "key", with optional "tokens" substituted through
 * application data. Without tokens it tries application data first and falls back to Android
 * string resources. With tokens, string values pass through as Text and numbers are formatted
 * first. Any exception along the way yields a null result.
 */
package cynelia.com.occasio.javascript.action_bridges

import android.util.Log

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.javascript.JavaScriptBridge
import cynelia.com.occasio.javascript.JavaScriptUtils
import cynelia.com.occasio.javascript.JavaScriptValue
import cynelia.com.occasio.javascript.JavaScriptValueFactory
import cynelia.com.occasio.scream.functions.string_formatters.FormatNumber

/**
 * Resolves a localized string by "key". When "tokens" is given, those values are substituted
 * through getData.
 */
class Localized : JavaScriptBridge() {

    companion object {
        const val TAG = "Localized"
        const val TYPE = "localized"

        private const val KEY = "key"
        private const val TOKENS = "tokens"
    }

    /**
     * Looks the key up by name among the package's "string" resources. An unknown name makes
     * getIdentifier return 0, so getString throws. Nothing here catches that, so it reaches
     * performAction, which returns null.
     */
    private fun getStringFromResources(value: JavaScriptValue): String {
        val baseOccasioApplication = BaseOccasioApplication.context
        val stringResources = baseOccasioApplication.resources
        val key = JavaScriptUtils.getString(value, KEY)

        val keyFound = stringResources.getIdentifier(key, "string", baseOccasioApplication.packageName)

        return stringResources.getString(keyFound)
    }

    /**
     * Any exception from the data lookup falls back to resources. That covers a missing key and,
     * through the !! operators, a missing data entry.
     */
    private fun processStringWithoutToken(value: JavaScriptValue): JavaScriptValue {
        return try {
            val key = JavaScriptUtils.getString(value, KEY)
            BaseOccasioApplication.getData(key!!)!!.createJavaScriptValue()
        } catch (e : java.lang.Exception) {
            JavaScriptValueFactory.create(getStringFromResources(value))
        }
    }

    override fun performAction(input: JavaScriptValue): JavaScriptValue? {
        try {
            val tokensJS = JavaScriptUtils.getJSValue(input, TOKENS)
            // A missing, absent or undefined "tokens" property means plain lookup without
            // substitution.
            if (tokensJS == null || !input.hasProperty(TOKENS) || tokensJS.isUndefined()) {
                return processStringWithoutToken(input)
            }

            val valueMap = JavaScriptUtils.getAllProperties(input, TOKENS)

            val parsedMap = HashMap<String, Text>()

            if (valueMap != null) {
                for ((key, value) in valueMap) {
                    when {
                        value.isString() -> {
                            parsedMap[key] = Text(value.asString())
                        }
                        // Numbers are turned into Text by FormatNumber, so scripts get
                        // locale-formatted values, not raw digits.
                        value.isNumber() -> {
                            val formatNumber = FormatNumber()
                            parsedMap[key] = formatNumber.execute(
                                    cynelia.com.occasio.io.types.data.individual.Number(value.asNumber()))
                        }
                        else -> {
                            // Other token types, such as booleans or objects, are left out of the
                            // map, and the lookup proceeds without them.
                            Log.w(TAG, "invalid param type")
                        }
                    }
                }
            }

            // Either !! throws when the key or the data entry is missing; the catch below turns
            // that into null.
            return BaseOccasioApplication.getData(JavaScriptUtils.getString(input, KEY)!!, parsedMap)!!.createJavaScriptValue()
        } catch (e : java.lang.Exception) {
            e.printStackTrace()
            return null
        }
    }

}
