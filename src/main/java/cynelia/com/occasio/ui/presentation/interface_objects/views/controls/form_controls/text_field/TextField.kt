/*
 * Binds BaseField's editText to the text field's properties. Appliers push the placeholder,
 * keyboard settings and "Text" into the field, and a text watcher writes edits back into "Text".
 * The Text applier skips text already shown, which keeps the two directions from feeding each
 * other.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.text_field

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import cynelia.com.occasio.io.property.SingleApplier
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.ui.ContentType
import cynelia.com.occasio.io.types.data.ui.ReturnKeyType
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.BaseField

/**
 * A single-line text field: typing sets "Text" and runs the "change" actions; the clear button
 * empties it.
 */
class TextField(parent: Parent, properties: TextFieldProperties) : BaseField<TextFieldProperties>(parent, properties) {
    init {
        apply(properties.mPlaceholder, SingleApplier<Text> { editText.hint = it?.value })
        apply(properties.mContentType, SingleApplier<ContentType> {
            // Only emailAddress gets the email keyboard variation; any other content type, or
            // none, gives plain text.
            editText.inputType = if (it == ContentType.emailAddress)
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS else InputType.TYPE_CLASS_TEXT
        })
        apply(properties.mReturnKeyType, SingleApplier<ReturnKeyType> {
            // A null return key type falls back to Automatic before keyCodeFor picks the IME
            // option.
            editText.imeOptions = (it ?: ReturnKeyType.Automatic).keyCodeFor(false, false)
        })
        apply(properties.mText, SingleApplier<Text> {
            val text = it?.value ?: ""
            // Skipping equal text means a value that came from typing is not set back into
            // editText. For example, typing "ab" stores "ab", and the applier then finds no
            // difference.
            if (editText.text.toString() != text) applyText(text)
        })
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (properties.mText.setValue(Text(s.toString()))) properties.performAction(this@TextField, "change")
            }
        })
        clearButton.setOnClickListener { applyText("") }
    }
}
