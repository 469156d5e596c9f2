/*
 * Reads the date field's settings from the view definition and builds the DateField. The
 * placeholder, initial_date, minimum_date and maximum_date keys become properties. mDate is a
 * settable property named Date that holds the current choice; it is seeded from initial_date and
 * changed by the picker.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.date_field;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.property.SettableDynamicProperty;
import cynelia.com.occasio.io.types.data.individual.DateType;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.BaseFieldProperties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

class DateFieldProperties extends BaseFieldProperties<DateField>
{

	final Property<Text> mPlaceholder;
	final Property<DateType> mMinimumDate;
	final Property<DateType> mMaximumDate;

	final SettableDynamicProperty<DateType> mDate;

	public DateFieldProperties(ViewObjectDefinition viewObjectDefinition, VariableScope scope, ViewContext context) {
		super(viewObjectDefinition, scope, context);
		mPlaceholder = new Property<>(Text.CREATOR, viewObjectDefinition.getProperties(), "placeholder", scope);
		// Kept only as a local: its value seeds mDate and it is not stored as a field.
		Property<DateType> initialDate = new Property<>(DateType.CREATOR, viewObjectDefinition.getProperties(), "initial_date", scope);
		mMinimumDate = new Property<>(DateType.CREATOR, viewObjectDefinition.getProperties(), "minimum_date", scope);
		mMaximumDate = new Property<>(DateType.CREATOR, viewObjectDefinition.getProperties(), "maximum_date", scope);

		// The value from asObject is cast to DateType and becomes the starting value of the
		// editable date.
		mDate = new SettableDynamicProperty<>("Date", DateType.CREATOR, (DateType) initialDate.asObject());

		register(initialDate, mMinimumDate, mMaximumDate);
		register(mDate);
	}

	@Override
	public DateField initBaseView(Parent parent) {
		return new DateField(parent, this);
	}
}
