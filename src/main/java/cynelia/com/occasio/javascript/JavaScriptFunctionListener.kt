/*
 * Wraps a Kotlin callback as a Rhino Function so script code can call it with one string. Only
 * call does work: it hands the first argument to the listener and returns null. The other
 * Scriptable members are inert. Property reads and prototype or scope lookups return null, has and
 * hasInstance report true, writes and deletes are ignored, and construct yields null. The object
 * therefore keeps no state of its own beyond the listener.
 */
package cynelia.com.occasio.javascript

import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable

class JavaScriptFunctionListener(private val listener: (String) -> Unit) : Function {

    override fun call(cx: Context?, scope: Scriptable?, thisObj: Scriptable?, args: Array<out Any>?): Any? {
        // A missing, null or non-string first argument becomes "", so the listener never receives
        // null. Script strings built by concatenation arrive as CharSequences (ConsString).
        val value = (args?.getOrNull(0) as? CharSequence)?.toString() ?: ""
        listener(value)
        return null
    }

    override fun getClassName(): String? {
        return null
    }

    override fun get(name: String?, start: Scriptable?): Any? {
        return null
    }

    override fun get(index: Int, start: Scriptable?): Any? {
        return null
    }

    override fun getPrototype(): Scriptable? {
        return null
    }

    override fun getDefaultValue(hint: Class<*>?): Any? {
        return null
    }

    override fun getIds(): Array<Any>? {
        return null
    }

    override fun getParentScope(): Scriptable? {
        return null
    }

    override fun has(name: String?, start: Scriptable?): Boolean {
        return true
    }

    override fun has(index: Int, start: Scriptable?): Boolean {
        return true
    }

    override fun put(name: String?, start: Scriptable?, value: Any?) {
    }

    override fun put(index: Int, start: Scriptable?, value: Any?) {
    }

    override fun setParentScope(parent: Scriptable?) {
    }

    override fun setPrototype(prototype: Scriptable?) {
    }

    override fun hasInstance(instance: Scriptable?): Boolean {
        return true
    }

    override fun construct(cx: Context?, scope: Scriptable?, args: Array<out Any>?): Scriptable? {
        return null
    }

    override fun delete(name: String?) {
    }

    override fun delete(index: Int) {
    }
}
