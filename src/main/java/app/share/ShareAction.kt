/*
 * Turns a JSON-defined share action into a runnable action that gathers up to five values (text,
 * url, image, video, origin) from the variable scope and hands them to a share flow. The
 * constructor reads each definition from the JSON's "properties" object, so a missing object makes
 * construction fail with a JSONException. createAction wraps applyChange in a VoidPropertyAction.
 * Each apply resolves the values afresh and takes one branch: an in-app share dialog for a video
 * or an image, or a system chooser intent otherwise.
 */
package app.share

import actions.BoolPropertyAction
import actions.EnabledAction
import actions.VoidPropertyAction
import android.content.Intent
import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.actions.ActionListener
import cynelia.com.occasio.io.property.Property
import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.types.PropertyDefinition
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.Url
import cynelia.com.occasio.io.types.data.individual.image.ImageDataType
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject

@Suppress("UNCHECKED_CAST") // Creator.Data is a raw PrimitiveCastable
class ShareAction internal constructor(private val json: JSONObject) : EnabledAction(json) {
    /**
     * Each definition is looked up by its key inside "properties". video is typed as a Url, like
     * url, and origin is passed along only in the two dialog branches.
     */
    val textProperty = PropertyDefinition(Text.CREATOR as Creator.Castable<Text>, json.getJSONObject("properties"), "text")
    val urlProperty = PropertyDefinition(Url.CREATOR as Creator.Castable<Url>, json.getJSONObject("properties"), "url")
    val imageProperty = PropertyDefinition(ImageDataType.CREATOR as Creator.Castable<ImageDataType<*, *>>, json.getJSONObject("properties"), "image")
    val videoProperty = PropertyDefinition(Url.CREATOR as Creator.Castable<Url>, json.getJSONObject("properties"), "video")
    val originProperty = PropertyDefinition(Text.CREATOR as Creator.Castable<Text>, json.getJSONObject("properties"), "origin")

    private fun addShareText(shareIntent: Intent, str: String) {
        shareIntent.putExtra(Intent.EXTRA_TEXT, str)
    }

    private fun launchChooser(intent: Intent) {
        // The chooser is started from the application context rather than from an activity, which
        // is why FLAG_ACTIVITY_NEW_TASK is added to the chooser intent. The chooser is given no
        // title.
        val targetApplicationContext = BaseOccasioApplication.context
        val chooser = Intent.createChooser(intent, null)
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        targetApplicationContext.startActivity(chooser)
    }

    override fun createAction(property: Property<Bool>, variableScopeRoot: VariableScope): BoolPropertyAction {
        return object : VoidPropertyAction(property) {
            override fun applyChange(property: Property<Bool>, parent: Parent?, newValue: Boolean, callback: ActionListener?) {
                // Each property is resolved against variableScopeRoot when the action is applied,
                // so every run sees the current variable values, and each of the five is handled
                // as optional.
                val text:Text? = Property(textProperty, variableScopeRoot).asObject() as Text?
                val url:Url? = Property(urlProperty, variableScopeRoot).asObject() as Url?
                val image:ImageDataType<*, *>? = Property(imageProperty, variableScopeRoot).asObject() as ImageDataType<*, *>?
                val video:Url? = Property(videoProperty, variableScopeRoot).asObject() as Url?
                val origin:Text? = Property(originProperty, variableScopeRoot).asObject() as Text?
                val shareIntent: Intent
                // The action defaults to ACTION_SEND. The two dialog branches never use this
                // intent, and the last branch switches it to ACTION_SEND_MULTIPLE.
                shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                // Branch order sets priority: a video wins over everything, then text alone, then
                // url alone, then any image. The last branch catches the rest, which is text and
                // url together or nothing at all. For example, text plus an image goes to the
                // image dialog, while text plus a video goes to the video dialog.
                if (video != null) {
                    val shareOptionsFragment = ShareDialogFragment.newInstance(
                        null,
                        video.value,
                        text?.value,
                        url?.value,
                        origin?.value
                    )
                    // Without a parent there is no activity to host the dialog, so this share does
                    // nothing.
                    if (parent != null) {
                        shareOptionsFragment.show(
                            parent.mainActivity.supportFragmentManager,
                            "extended_share_options_fragment"
                        )
                    }
                } else if (text != null && url == null && image == null) {
                    addShareText(shareIntent, text.getValue())
                    shareIntent.type = "text/*"
                    launchChooser(shareIntent)
                } else if (text == null && url != null && image == null) {
                    addShareText(shareIntent, url.getValue())
                    shareIntent.type = "text/plain"
                    launchChooser(shareIntent)
                } else if (image != null) {
                    val optionsFragment = ShareDialogFragment.newInstance(
                        image.getImageSet(DefaultUpdatables.INSTANCE)?.getImageSource(null)?.uri,
                        null,
                        text?.value,
                        url?.value,
                        origin?.value
                    )
                    if (parent != null) {
                        optionsFragment.show(
                            parent.mainActivity.supportFragmentManager,
                            "extended_share_options_fragment"
                        )
                    }
                } else {
                    // Text and url are joined with a newline only when both exist, so text "Hi"
                    // and url "u" give "Hi\nu". When neither exists, shareText stays empty.
                    var shareText = ""
                    if (text != null) {
                        shareText += text.getValue()
                    }
                    if (url != null) {
                        if (shareText.isNotEmpty()) {
                            shareText += "\n"
                        }
                        shareText += url.getValue()
                    }
                    // shareText is never null, so this skips the extra only when it is empty, and
                    // the chooser then opens with no text at all.
                    if (!shareText.isNullOrEmpty()) {
                        // For ACTION_SEND_MULTIPLE the text extra is given as a one-element
                        // CharSequence list instead of a plain string.
                        shareIntent.putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, arrayListOf<CharSequence>(shareText))
                    }
                    shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                    shareIntent.type = "*/*"
                    launchChooser(shareIntent)
                }
            }
        }
    }
}
