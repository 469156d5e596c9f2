/*
 * Base for single-line text input controls, laid out as a horizontal row with an EditText that
 * fills the free width and a clear icon beside it. The constructor builds both views first,
 * because every applier that follows writes to them. It then binds focus, placeholder colour,
 * font, font size, text colour and background to the field's properties. Subclasses reach the
 * views through the protected fields and replace the content with applyText.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import cynelia.com.occasio.R;
import cynelia.com.occasio.io.property.AbstractApplier;
import cynelia.com.occasio.io.property.ApplierContainer;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.property.SingleApplier;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.Colour;
import cynelia.com.occasio.io.types.data.individual.font.Font;
import cynelia.com.occasio.io.types.data.ui.MaskMode;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.LinearLayout;
import cynelia.com.occasio.update_notifications.IUpdatables;

public abstract class BaseField<P extends BaseFieldProperties<?>> extends LinearLayout<P> {

	protected EditText editText;
	protected ImageView clearButton;

	protected BaseField(Parent parent, P properties) {
		super(parent, properties);

		// Must run before the appliers, which dereference editText and clearButton.
		createLayout(parent);

		apply(getProperties().mFocusesImmediately, new SingleApplier<Bool>() {
			@Override
			public void apply(Bool value) {
				// Only a true value requests focus; false or absent does nothing.
				if(value != null && value.getValue()) {
					editText.requestFocusFromTouch();
				}
			}
		});

		apply(getProperties().mPlaceholderColour, new SingleApplier<Colour>() {
			@Override
			public void apply(Colour value) {
				if(value != null) {
					editText.setHintTextColor(value.getColor());
				} else {
					// With no placeholder colour, the hint falls back to gray.
					editText.setHintTextColor(Color.GRAY);
				}
			}
		});

		apply(getProperties().mFont, new SingleApplier<Font>() {

			@Override
			public void apply(Font value) {
				if (value != null) {
					Typeface textFont = value.resolveTypeface();
					if (textFont != null) {
						editText.setTypeface(textFont);
					}
				}
			}

		});

		apply(getProperties().mFontSize, new SingleApplier<cynelia.com.occasio.io.types.data.individual.Number>() {
			@Override
			public void apply(cynelia.com.occasio.io.types.data.individual.Number value) {
				if (value != null) {
					float fontSize = value.floatValue();
					// Sizes of zero or below are ignored; setTextSize(float) reads the number as
					// scaled pixels.
					if (fontSize > 0) {
						editText.setTextSize(fontSize);
					}
				}
			}
		});

		apply(getProperties().mTextColor, new SingleApplier<Colour>() {
			@Override
			public void apply(Colour color) {
				if (color != null) {
					editText.setTextColor(color.getColor());
					// The clear icon takes the same tint as the text.
					clearButton.setColorFilter(color.getColor());
				} else {
					editText.setTextColor(Color.BLACK);
				}
			}
		});

		apply(new AbstractApplier() {
			@Override
			public void apply(ApplierContainer container, IUpdatables context) {
				// The input box background is drawn only when the mask mode tests as None and
				// borderless is false or absent; resource 0 removes any background.
				if (Property.testOptional(getProperties().mMaskMode, mode -> (mode == MaskMode.None), context)
					&& Property.isFalseOrAbsent(getProperties().mBorderless, context)) {
					setBackgroundResource(R.drawable.input_box_background);
				} else {
					setBackgroundResource(0);
				}
			}
		});
	}

	private void createLayout(Parent parent) {

		editText = new EditText(parent.getContext());
		// Zero width with weight 1 lets the EditText take all the width the clear icon leaves.
		LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		editText.setLayoutParams(layoutParams);
		editText.setMaxLines(1);
		editText.setEllipsize(TextUtils.TruncateAt.END);

		// The EditText's own background and padding are dropped so that the layout's background
		// serves as the frame.
		editText.setBackground(null);
		editText.setPadding(0, 0, 0, 0);

		addView(editText);

		clearButton = new ImageView(parent.getContext());
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		clearButton.setLayoutParams(layoutParams);
		clearButton.setImageDrawable(parent.getContext().getDrawable(R.drawable.ic_close));
		addView(clearButton);
	}

	protected void applyText(String text) {
		// Replaces the whole content inside the existing Editable instead of setting new text; an
		// empty string clears the field.
		editText.getText().replace(0, editText.getText().length(), text, 0, text.length());
	}

}
