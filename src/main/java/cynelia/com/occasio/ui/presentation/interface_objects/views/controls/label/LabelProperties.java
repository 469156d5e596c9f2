/*
 * Maps a label's definition entries (text, font, colours, alignment, padding, shadow, line count)
 * to typed properties, each resolved against the given variable scope. initBaseView then creates a
 * Label and attaches one applier per visual aspect. A SingleApplier receives one property value,
 * which is null when absent. An AbstractApplier reads several properties through getOptionalValue,
 * and this form is used where one TextView setter needs more than one value at once. Each applier
 * chooses its own fallback for an absent value: some reset the view to a default, while others
 * leave it as it is.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.label;

import android.graphics.Typeface;
import android.text.TextUtils;

import cynelia.com.occasio.io.property.AbstractApplier;
import cynelia.com.occasio.io.property.ApplierContainer;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.property.SingleApplier;
import cynelia.com.occasio.io.types.data.individual.Colour;
import cynelia.com.occasio.io.types.data.individual.Number;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.data.individual.font.Font;
import cynelia.com.occasio.io.types.data.ui.HorizontalAlignment;
import cynelia.com.occasio.io.types.data.ui.VerticalAlignment;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.utils.DimensionUtils;
import cynelia.com.occasio.variables_scope.VariableScope;

public class LabelProperties extends BaseViewV2Properties<Label> {

    /**
     * Keys looked up in the definition's property map; the shadow keys carry a text_ prefix in the
     * definition, unlike their constant names.
     */
    private static final String TEXT = "text";
    private static final String FONT_SIZE = "font_size";
    private static final String FONT = "font";
    private static final String TEXT_COLOR = "text_color";
    private static final String HORIZONTAL_ALIGNMENT = "horizontal_alignment";
    private static final String VERTICAL_ALIGNMENT = "vertical_alignment";
    private static final String PADDING_LEFT = "padding_left";
    private static final String PADDING_RIGHT = "padding_right";
    private static final String PADDING_TOP = "padding_top";
    private static final String PADDING_BOTTOM = "padding_bottom";
    private static final String MAX_LINE_COUNT = "max_line_count";

    private static final String SHADOW_COLOR = "text_shadow_color";
    private static final String SHADOW_HORIZONTAL_OFFSET = "text_shadow_horizontal_offset";
    private static final String SHADOW_VERTICAL_OFFSET = "text_shadow_vertical_offset";
    private final Property<Text> mText;
    private final Property<Number> mFontSize;
    private final Property<Font> mFont;
    private final Property<Colour> mTextColor;
    private final Property<HorizontalAlignment> mHorizontalAlignment;
    private final Property<VerticalAlignment> mVerticalAlignment;
    private final Property<Number> mPaddingLeft;
    private final Property<Number> mPaddingRight;
    private final Property<Number> mPaddingTop;
    private final Property<Number> mPaddingBottom;
    private final Property<Colour> mShadowColor;
    private final Property<Number> mShadowHorizontalOffset;
    private final Property<Number> mShadowVerticalOffset;
    private final Property<Number> mMaxLineCount;

    public LabelProperties(ViewObjectDefinition viewObjectDefinition,
                           VariableScope variableScope,
                           ViewContext viewContext) {
        super(viewObjectDefinition, variableScope, viewContext);

        // Every Property is built from the same definition properties and variable scope,
        // differing only in its creator type and key.
        mText = new Property<>(Text.CREATOR, viewObjectDefinition.getProperties(), TEXT, variableScope);
        mFontSize = new Property<>(Number.CREATOR, viewObjectDefinition.getProperties(), FONT_SIZE, variableScope);
        mFont = new Property<>(Font.CREATOR, viewObjectDefinition.getProperties(), FONT, variableScope);
        mTextColor = new Property<>(Colour.CREATOR, viewObjectDefinition.getProperties(), TEXT_COLOR, variableScope);
        mHorizontalAlignment = new Property<>(HorizontalAlignment.CREATOR, viewObjectDefinition.getProperties(), HORIZONTAL_ALIGNMENT, variableScope);
        mVerticalAlignment = new Property<>(VerticalAlignment.CREATOR, viewObjectDefinition.getProperties(), VERTICAL_ALIGNMENT, variableScope);
        mPaddingLeft = new Property<>(Number.CREATOR, viewObjectDefinition.getProperties(), PADDING_LEFT, variableScope);
        mPaddingRight = new Property<>(Number.CREATOR, viewObjectDefinition.getProperties(), PADDING_RIGHT, variableScope);
        mPaddingTop = new Property<>(Number.CREATOR, viewObjectDefinition.getProperties(), PADDING_TOP, variableScope);
        mPaddingBottom = new Property<>(Number.CREATOR, viewObjectDefinition.getProperties(), PADDING_BOTTOM, variableScope);
        mShadowColor = new Property<>(Colour.CREATOR, viewObjectDefinition.getProperties(), SHADOW_COLOR, variableScope);
        mShadowHorizontalOffset = new Property<>(Number.CREATOR, viewObjectDefinition.getProperties(), SHADOW_HORIZONTAL_OFFSET, variableScope);
        mShadowVerticalOffset = new Property<>(Number.CREATOR, viewObjectDefinition.getProperties(), SHADOW_VERTICAL_OFFSET, variableScope);
        mMaxLineCount = new Property<>(Number.CREATOR, viewObjectDefinition.getProperties(), MAX_LINE_COUNT, variableScope);

        register(mText, mFontSize, mTextColor, mPaddingLeft, mPaddingRight, mPaddingTop, mPaddingBottom,
                mHorizontalAlignment, mVerticalAlignment, mFont, mShadowColor, mShadowHorizontalOffset, mShadowVerticalOffset);
    }

    /**
     * Called with the parent that will hold the label; returns the Label with all appliers
     * attached to its container, each closing over this one instance.
     */
    @Override
    public Label initBaseView(Parent parent) {
        Label textView = new Label(parent, this);
        // Text that runs past the line limit set by the max line applier below is cut with an
        // ellipsis at its end.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.apply(mText, new SingleApplier<Text>() {
                @Override
                public void apply(Text text) {
                    // An absent text is shown as an empty string, so the old text does not linger.
                    String asString = text == null ? "" : text.getValue();
                    if (textView.getText() != asString) {
                        // requestLayout makes the label measure itself again, since new text can
                        // change its size.
                        textView.setText(asString);
                        textView.requestLayout();
                    }
                }
            });
        // Padding is set in one applier because setPadding needs all four sides together; each
        // value goes through DimensionUtils.toPixels, e.g. padding_left 8 with the others absent
        // gives setPadding(toPixels(8), toPixels(0), toPixels(0), toPixels(0)).
        textView.apply(new AbstractApplier() {
            @Override
            public void apply(ApplierContainer container, IUpdatables updatables) {
                Number paddingLeft = mPaddingLeft.getOptionalValue(updatables);
                Number paddingTop = mPaddingTop.getOptionalValue(updatables);
                Number paddingRight = mPaddingRight.getOptionalValue(updatables);
                Number paddingBottom = mPaddingBottom.getOptionalValue(updatables);
                // An absent padding is 0.
                textView.setPadding(
                        DimensionUtils.toPixels(paddingLeft == null ? 0 : paddingLeft.intValue()),
                        DimensionUtils.toPixels(paddingTop == null ? 0 : paddingTop.intValue()),
                        DimensionUtils.toPixels(paddingRight == null ? 0 : paddingRight.intValue()),
                        DimensionUtils.toPixels(paddingBottom == null ? 0 : paddingBottom.intValue()));
            }
        });
        textView.apply(mTextColor, new SingleApplier<Colour>() {
                @Override
                public void apply(Colour color) {
                    if (color != null) {
                        textView.setTextColor(color.getColor());
                    } else {
                        // An absent colour resets the text to opaque black (ARGB 0xFF000000)
                        // instead of keeping the previous colour.
                        textView.setTextColor(0xFF000000);
                    }
                }
            });
        textView.apply(mFont, new SingleApplier<Font>() {
                @Override
                public void apply(Font font) {
                    // An absent font, or one whose typeface cannot be resolved, leaves the current
                    // typeface in place, so removing the font later does not restore the default
                    // typeface.
                    if (font != null) {
                        Typeface typeface = font.resolveTypeface();
                        if (typeface != null) {
                            textView.setTypeface(typeface);
                        }
                    }
                }
            });
        textView.apply(mFontSize, new SingleApplier<Number>() {
                @Override
                public void apply(Number fontSize) {
                    float fontSizeFloat = fontSize == null ? 0 : fontSize.floatValue();
                    // Only positive sizes are applied; setTextSize(float) takes scaled pixels, so
                    // font_size 14 gives 14sp, while 0, a negative value or an absent size keep
                    // the current size.
                    if (fontSizeFloat > 0) {
                        textView.setTextSize(fontSizeFloat);
                    }
                }
            });
        textView.apply(new AbstractApplier() {
            @Override
            public void apply(ApplierContainer applierContainer, IUpdatables updatables) {
                Colour shadowColor = mShadowColor.getOptionalValue(updatables);
                // Without a shadow colour setShadowLayer is never called, so a shadow set on an
                // earlier run stays on the label; with a colour, dx 1 and dy absent, it calls
                // setShadowLayer(2, 1, 0, colour).
                if (shadowColor != null) {
                    // The blur radius is fixed at 2. Only the offsets and the colour come from
                    // properties.
                    // Absent offsets are 0.
                    Number dx = mShadowHorizontalOffset.getOptionalValue(updatables);
                    Number dy = mShadowVerticalOffset.getOptionalValue(updatables);
                    textView.setShadowLayer(2, dx == null ? 0 : dx.floatValue(), dy == null ? 0 : dy.floatValue(),
                            shadowColor.getColor());
                }
            }
        });
        textView.apply(new AbstractApplier() {
            @Override
            public void apply(ApplierContainer applierContainer, IUpdatables updatables) {
                // The gravity is rebuilt from both properties on every run, so a change to one
                // alignment never drops the other axis.
                HorizontalAlignment horizontalAlignment = mHorizontalAlignment.getOptionalValue(updatables);
                VerticalAlignment verticalAlignment = mVerticalAlignment.getOptionalValue(updatables);
                // Both alignments are merged into a single gravity value, so they are read
                // together in one applier.
                // An absent alignment adds no gravity on its axis.
                textView.setGravity((horizontalAlignment == null ? 0 : horizontalAlignment.getCode())
                        | (verticalAlignment == null ? 0 : verticalAlignment.getCode()));
            }
        });
        textView.apply(mMaxLineCount, new SingleApplier<Number>() {
                @Override
                public void apply(Number maxLines) {
                    // A missing or zero count means no limit (Integer.MAX_VALUE lines); any other
                    // value, e.g. 2, goes straight to setMaxLines.
                    if (maxLines == null || maxLines.intValue() == 0) {
                        textView.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        textView.setMaxLines(maxLines.intValue());
                    }
                }
            });
        // Line spacing depends on no property: every run adds 0 and multiplies the font's line
        // height by 1.2, so the result is always the same.
        textView.apply(new AbstractApplier() {
            @Override
            public void apply(ApplierContainer applierContainer, IUpdatables updatables) {
                textView.setLineSpacing(0, 1.2f);
            }
        });
        return textView;
    }
}
