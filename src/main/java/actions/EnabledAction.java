/*
 * Gives every action an optional "enabled" condition read from its JSON. isEnabled resolves that
 * condition against a scope. create binds it to a cloned scope as a Property, which the subclass
 * receives through createAction.
 */
package actions;

import cynelia.com.occasio.actions.ActionConstructor;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.PropertyDefinition;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.update_notifications.DefaultUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import org.json.JSONObject;

/**
 * Represents an ActionConstructor that might be disabled through its
 * "enabled" value. Actions without a resolved value are enabled.
 */
public abstract class EnabledAction extends ActionConstructor {

    private final PropertyDefinition<Bool> enabled;

    public EnabledAction(JSONObject json) {
        // optJSONObject yields null when "enabled" is absent or not an object, and the definition
        // is still built in that case.
        enabled = new PropertyDefinition<>(Bool.CREATOR, "enabled", json.optJSONObject("enabled"));
    }

    @Override
    public final boolean isEnabled(final VariableScope scope) {
        // Resolution runs in a new VariableScope built from the caller's scope, not in the
        // caller's scope itself.
        Bool enabledValue = enabled.resolve(new VariableScope(scope), DefaultUpdatables.INSTANCE);
        return enabledValue == null || enabledValue.getValue();
    }

    @Override
    public final BoolPropertyAction create(final VariableScope boundScope) {
        // The property is bound to boundScope.deepClone(), while createAction is given the
        // original boundScope.
        Property<Bool> property = (new Property<>(enabled, boundScope.deepClone()));

        return createAction(property, boundScope);
    }

    public abstract BoolPropertyAction createAction(Property<Bool> property, final VariableScope boundScope);
}
