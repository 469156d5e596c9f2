/*
 * Creates actions that toggle a Bool variable: when applied, the action resolves the variable name
 * from its "variable" property, reads that variable from the bound scope, and writes back the
 * negation. Any value that is not a true Bool, whether unset or of another type, reads as off, so
 * the write stores true.
 */
package app.toggle;

import cynelia.com.occasio.actions.ActionListener;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.PropertyDefinition;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.update_notifications.DefaultUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import actions.BoolPropertyAction;
import actions.EnabledAction;
import actions.VoidPropertyAction;

import org.json.JSONObject;

/**
 * Storyboard action "switch": flips the Bool variable named by the "variable" property in the
 * action's scope. An unset variable counts as false, so it becomes true.
 */
public class SwitchAction extends EnabledAction {
    private final PropertyDefinition<Text> variable;

    public SwitchAction(JSONObject json) {
        super(json);
        JSONObject properties = json.optJSONObject("properties");
        // An absent "properties" object becomes an empty one so the definition can still be made.
        variable = new PropertyDefinition<>(Text.CREATOR, properties == null ? new JSONObject() : properties, "variable");
    }

    @Override
    public BoolPropertyAction createAction(Property<Bool> property, final VariableScope boundScope) {
        return new VoidPropertyAction(property) {
            @Override
            protected void applyChange(Property<Bool> property, Parent parent, boolean preview, ActionListener listener) {
                Text name = (Text) new Property<>(variable, boundScope).asObject();
                // Without a name there is no variable to touch, so the scope is left unchanged.
                if (name == null) return;
                Type.Any<?> value = boundScope.getValueForVariableName(name.getValue(), DefaultUpdatables.INSTANCE);
                // instanceof is false for null, so an unset variable reads as off; a Text holding
                // "true" also reads as off and is replaced by Bool true.
                boolean on = value instanceof Bool && ((Bool) value).getValue();
                boundScope.setVariableValueForName(name.getValue(), new Bool(!on));
            }
        };
    }
}
