/*
 * Script bridge that looks up an application data entry by the script's "key" property and returns
 * it as a JavaScript value. Both a missing key and an unknown entry give a null result.
 */
package cynelia.com.occasio.javascript.action_bridges

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.javascript.JavaScriptBridge
import cynelia.com.occasio.javascript.JavaScriptUtils
import cynelia.com.occasio.javascript.JavaScriptValue

/**
 * An action to get configuration properties
 */
class ConfigurationAction : JavaScriptBridge() {

    companion object {
        const val TYPE = "configuration"
    }

    override fun performAction(input: JavaScriptValue): JavaScriptValue? {
        val key = JavaScriptUtils.getString(input, "key") ?: return null

        val property = BaseOccasioApplication.getData(key)

        if (property != null) {
            return property.createJavaScriptValue()
        }

        return null
    }
}
