package cynelia.com.occasio.javascript;

/**
 * A native action that scripts call by the bridge's TYPE, through JavaScriptEnvironment.
 */
public abstract class JavaScriptBridge {

    /**
     * @param actionProperties the object the script passed
     * @return the value handed back to the script, or null
     */
    public abstract JavaScriptValue performAction(JavaScriptValue actionProperties);
}
