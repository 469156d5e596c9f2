/*
 * Holds the properties shared by single-line field controls, each read from the definition under
 * its key and resolved in the given scope, for a field type F. Subclasses call this constructor
 * first, then create and register their own keys.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.Colour;
import cynelia.com.occasio.io.types.data.individual.Number;
import cynelia.com.occasio.io.types.data.individual.font.Font;
import cynelia.com.occasio.io.types.data.ui.MaskMode;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * The keys every single-line field reads: focuses_immediately, placeholder_color, font, font_size,
 * text_color, mask_mode and borderless.
 */
public abstract class BaseFieldProperties<F extends BaseField<?>> extends BaseViewV2Properties<F> {
    /**
     * These fields are package-private, so only code in this package, such as BaseField, reads
     * them by name.
     */
    final Property<Bool> mFocusesImmediately;
    final Property<Colour> mPlaceholderColour;
    final Property<Font> mFont;
    final Property<Number> mFontSize;
    final Property<Colour> mTextColor;
    final Property<MaskMode> mMaskMode;
    final Property<Bool> mBorderless;

    public BaseFieldProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        mFocusesImmediately = new Property<>(Bool.CREATOR, definition.getProperties(), "focuses_immediately", scope);
        mPlaceholderColour = new Property<>(Colour.CREATOR, definition.getProperties(), "placeholder_color", scope);
        mFont = new Property<>(Font.CREATOR, definition.getProperties(), "font", scope);
        mFontSize = new Property<>(Number.CREATOR, definition.getProperties(), "font_size", scope);
        mTextColor = new Property<>(Colour.CREATOR, definition.getProperties(), "text_color", scope);
        mMaskMode = new Property<>(MaskMode.CREATOR, definition.getProperties(), "mask_mode", scope);
        mBorderless = new Property<>(Bool.CREATOR, definition.getProperties(), "borderless", scope);
        // Register runs only once all seven fields are assigned, so none of them is passed as
        // null. A subclass registers its own keys after this constructor returns, because its
        // super call must come first.
        register(mFocusesImmediately, mPlaceholderColour, mFont, mFontSize, mTextColor, mMaskMode, mBorderless);
    }
}
