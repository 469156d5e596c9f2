// Stand-in: the bridge to the Zappar AR engine, which no served package provides. It lets scripts
// call the "zappar" bridge; there is no AR engine behind it, so it starts nothing and returns null.
package zappar;

import cynelia.com.occasio.javascript.JavaScriptBridge;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.logging.Logger;

public class ZapparBridge extends JavaScriptBridge {
    public static final String TYPE = "zappar";

    @Override
    public JavaScriptValue performAction(JavaScriptValue actionProperties) {
        Logger.logDebugWithTag(TYPE, "no AR engine in this build: " + actionProperties);
        return null;
    }
}
