/*
 * Opens a URL after a JavaScript hook, didOpenUrl, gets the chance to replace it. If the script
 * returns a non-object value, the original URL is opened. If it returns an object, that object's
 * then method is called and the string it resolves to is opened instead. Opening uses an
 * ACTION_VIEW intent, with an optional dialog when no activity accepts it.
 */
package app.urlopen

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import cynelia.com.occasio.R
import cynelia.com.occasio.io.property.Property
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.Url
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.javascript.JavaScriptFunctionListener
import cynelia.com.occasio.storyboard.EventContext
import cynelia.com.occasio.ui.dialog.DialogAction
import cynelia.com.occasio.ui.dialog.DialogListeners
import cynelia.com.occasio.ui.dialog.DialogManager
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.variables_scope.VariableScope
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject

object UrlOpener
{
    private fun fireBrowserIntent(context: Context, url: String, title: String?, message: String?) = try
    {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Starting an activity from a context that is not an Activity requires this flag, so
        // application or service contexts work too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try
        {
            context.startActivity(intent)
        }
        catch (e: ActivityNotFoundException)
        {
            // The dialog appears only when a title was supplied; with a null title a missing
            // handler passes silently.
            title?.let {
                DialogManager.show(context, DialogListeners.Simple.EmptyListener(), title,
                    message,
                    DialogAction(context.getString(R.string.native_general_dialog_options_ok), true))
            }
        }

        Unit
    }
    catch (exception: Exception)
    {
        // Any other exception from parsing the URI or starting the intent is only logged, never
        // rethrown to the caller.
        Log.e("OpenURLFactory", "'fireBrowserIntent' has caught an exception")
    }

    private fun runJavaScriptCallback(context: Context, scriptable: Scriptable, title: String?, message: String?)
    {
        ScriptableObject.callMethod(scriptable, "then",
            arrayOf(JavaScriptFunctionListener { newURL ->
                if (newURL.isNotEmpty()) {
                    fireBrowserIntent(context, newURL, title, message)
                }
            })
        )
        // A promise already settled runs its reactions here.
        JavaScriptEnvironment.getInstance().jsContext.processMicrotasks()
    }

    fun openUrl(parent: Parent, urlProperty: Property<Url>, titleProperty: Property<Text>?, messageProperty: Property<Text>?)
    {
        // Does nothing when the url property yields no Url.
        val urlString = (urlProperty.asObject() as Url?)?.value ?: return

        val title = (titleProperty?.asObject() as Text?)?.value
        val message = (messageProperty?.asObject() as Text?)?.value

        // The script sees the URL both as the variable URL and as its single call argument.
        val variableScope = VariableScope(variables = mapOf(
            "URL" to Text(urlString)
        ))

        val returnValue = JavaScriptEnvironment.getInstance()
            .run("didOpenUrl", EventContext(parent, variableScope), arrayOf(urlString))

        // Any object result counts as a thenable; a null result falls through to opening the
        // original URL.
        val scriptable = returnValue as? Scriptable

        if (scriptable == null)
        {
            val context = parent.context

            fireBrowserIntent(context, urlString, title, message)
        }
        else
        {
            val context = parent.context

            // On this path the original URL is never opened directly; only the string the thenable
            // resolves to is.
            runJavaScriptCallback(context, scriptable, title, message)
        }
    }
}
