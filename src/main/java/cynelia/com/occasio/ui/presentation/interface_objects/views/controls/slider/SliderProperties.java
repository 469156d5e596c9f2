/*
 * Reads a slider's range and starting value from its definition and exposes a settable value
 * property that the slider can change. initBaseView then makes the Slider view over these
 * properties.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.slider;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.property.SettableDynamicProperty;
import cynelia.com.occasio.io.types.data.individual.Number;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * A slider's range (minimum_value, maximum_value; 0 to 1 when absent) and its settable "Value",
 * seeded once from initial_value.
 */
public class SliderProperties extends BaseViewV2Properties<Slider> {
    final Property<Number> mMinimumValue;
    final Property<Number> mMaximumValue;
    final SettableDynamicProperty<Number> mValue;

    public SliderProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        // This is built before mValue because its current value becomes mValue's starting value.
        // It stays a local and is only registered, not kept as a field.
        Property<Number> initialValue = new Property<>(Number.CREATOR, definition.getProperties(), "initial_value", scope);
        mMinimumValue = new Property<>(Number.CREATOR, definition.getProperties(), "minimum_value", scope);
        mMaximumValue = new Property<>(Number.CREATOR, definition.getProperties(), "maximum_value", scope);
        // The starting value is read once, at construction, and cast to Number; the name Value
        // labels the settable property.
        mValue = new SettableDynamicProperty<>("Value", Number.CREATOR, (Number) initialValue.asObject());
        register(initialValue, mMinimumValue, mMaximumValue, mValue);
    }

    @Override
    public Slider initBaseView(Parent parent) {
        return new Slider(parent, this);
    }
}
