/*
 * Builds a switch's state from its definition. initial_value is read only to seed the settable
 * Value that the Switch view reads and writes.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.occasio_switch;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.property.SettableDynamicProperty;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * A switch's settable "Value", seeded once from initial_value (off when absent).
 */
public class SwitchProperties extends BaseViewV2Properties<Switch> {
    final SettableDynamicProperty<Bool> mValue;

    public SwitchProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        Property<Bool> initialValue = new Property<>(Bool.CREATOR, definition.getProperties(), "initial_value", scope);
        // asObject is taken here at construction and cast to Bool. Nothing in this class copies
        // later changes of initial_value into Value.
        mValue = new SettableDynamicProperty<>("Value", Bool.CREATOR, (Bool) initialValue.asObject());
        // initialValue is a local variable, yet it is registered together with Value.
        register(initialValue, mValue);
    }

    @Override
    public Switch initBaseView(Parent parent) {
        // Builds a Switch bound to this properties object.
        return new Switch(parent, this);
    }
}
