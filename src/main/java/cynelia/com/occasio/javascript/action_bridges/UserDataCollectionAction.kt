/*
 * Script bridge that reads or changes the global user data collection setting, chosen by the
 * "action" property. "set" stores the "enabled" boolean and returns null. "get" returns the
 * current value as a boolean.
 */
package cynelia.com.occasio.javascript.action_bridges

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.javascript.JavaScriptBridge
import cynelia.com.occasio.javascript.JavaScriptValue
import cynelia.com.occasio.javascript.JavaScriptValueFactory

/**
 * An action to manage user data collections permissions.
 */
class UserDataCollectionAction : JavaScriptBridge() {

    companion object {
        const val TYPE = "user_data_collection"
    }

    override fun performAction(input: JavaScriptValue): JavaScriptValue? {
        val action = input
                .getProperty("action")
                ?.asString()

        return when (action) {
            "set" -> {
                // Without a boolean "enabled" value the call returns null and leaves the setting
                // unchanged.
                val newEnabledValue = input
                        .getProperty("enabled")
                        ?.asBoolean() ?: return null
                BaseOccasioApplication.globalProperties.setUserDataCollectionEnabled(newEnabledValue)
                null
            }
            "get" -> BaseOccasioApplication.globalProperties.userDataCollectionEnabled.let(
                    JavaScriptValueFactory::create)
            else -> null
        }
    }

}
