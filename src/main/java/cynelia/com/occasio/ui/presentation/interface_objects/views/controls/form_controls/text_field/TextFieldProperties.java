/*
 * Adds the keys only a text field uses to the shared field keys, and builds the TextField view
 * that binds to them. The superclass constructor has already read and registered the shared keys
 * before these are created.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.text_field;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.property.SettableDynamicProperty;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.data.ui.ContentType;
import cynelia.com.occasio.io.types.data.ui.ReturnKeyType;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.BaseFieldProperties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * A text field's placeholder, keyboard (content_type, return_key_type) and its settable "Text",
 * seeded once from "text".
 */
public class TextFieldProperties extends BaseFieldProperties<TextField> {
    final Property<Text> mPlaceholder;
    final Property<ContentType> mContentType;
    final Property<ReturnKeyType> mReturnKeyType;
    final SettableDynamicProperty<Text> mText;

    public TextFieldProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        mPlaceholder = new Property<>(Text.CREATOR, definition.getProperties(), "placeholder", scope);
        mContentType = new Property<>(ContentType.CREATOR, definition.getProperties(), "content_type", scope);
        mReturnKeyType = new Property<>(ReturnKeyType.CREATOR, definition.getProperties(), "return_key_type", scope);
        Property<Text> initialText = new Property<>(Text.CREATOR, definition.getProperties(), "text", scope);
        // asObject is read here, once, and cast to Text. A missing "text" key leaves Text null,
        // which TextField shows as an empty field.
        mText = new SettableDynamicProperty<>("Text", Text.CREATOR, (Text) initialText.asObject());
        // The local initialText is registered as well, and Text goes in a second register call
        // after it.
        register(mPlaceholder, mContentType, mReturnKeyType, initialText);
        register(mText);
    }

    @Override
    public TextField initBaseView(Parent parent) {
        // Each call makes a new TextField bound to this properties object.
        return new TextField(parent, this);
    }
}
