/*
 * Reads a button's title, font, font size and text colour from its definition, each resolved
 * against the given scope. It then builds the Button view that shows them.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.button;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Colour;
import cynelia.com.occasio.io.types.data.individual.Number;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.data.individual.font.Font;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * A button's title and its text style.
 */
public class ButtonProperties extends BaseViewV2Properties<Button> {
    /**
     * These fields are package-private, so Button, which is in the same package, can hand each one
     * to its own applier.
     */
    final Property<Text> mTitle;
    final Property<Font> mFont;
    final Property<Number> mFontSize;
    final Property<Colour> mTextColor;

    public ButtonProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        mTitle = new Property<>(Text.CREATOR, definition.getProperties(), "title", scope);
        mFont = new Property<>(Font.CREATOR, definition.getProperties(), "font", scope);
        mFontSize = new Property<>(Number.CREATOR, definition.getProperties(), "font_size", scope);
        mTextColor = new Property<>(Colour.CREATOR, definition.getProperties(), "text_color", scope);
        // Registration comes after every field is assigned; calling it earlier would pass nulls.
        register(mTitle, mFont, mFontSize, mTextColor);
    }

    @Override
    public Button initBaseView(Parent parent) {
        // Each call makes a new Button bound to these same properties.
        return new Button(parent, this);
    }
}
