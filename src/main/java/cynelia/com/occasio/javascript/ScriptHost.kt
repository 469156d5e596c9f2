package cynelia.com.occasio.javascript

/**
 * What the application supplies to JavaScriptEnvironment; BaseOccasioApplication implements it.
 */
interface ScriptHost {
    fun getInternalOccasioJs(): String
    val zapparInstance: JavaScriptBridge
}
