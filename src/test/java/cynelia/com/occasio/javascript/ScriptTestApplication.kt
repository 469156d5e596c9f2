package cynelia.com.occasio.javascript

import android.app.Application
import zappar.ZapparBridge

/**
 * Hands the environment the packaged Occasio.js, as the application does.
 */
class ScriptTestApplication : Application(), ScriptHost {
    override fun getInternalOccasioJs(): String = assets.open("Occasio.js").bufferedReader().readText()
    override val zapparInstance: JavaScriptBridge = ZapparBridge()
}

/** Evaluates src in the environment's scope and wraps the result. */
fun evaluate(src: String): JavaScriptValue {
    val environment = JavaScriptEnvironment.getInstance()
    return JavaScriptValueFactory.create(environment.jsContext.evaluateString(environment.scope, src, "test.js", 1, null))
}
