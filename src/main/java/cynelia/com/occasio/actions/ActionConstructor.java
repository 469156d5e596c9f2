package cynelia.com.occasio.actions;

import actions.BoolPropertyAction;
import actions.ObservedAction;
import cynelia.com.occasio.storyboard.EventContext;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * One storyboard action as parsed from the JSON. It is checked against a scope, then built on that
 * scope and performed on the context's host.
 */
public abstract class ActionConstructor {
    public abstract boolean isEnabled(VariableScope scope);

    public abstract BoolPropertyAction create(VariableScope scope);

    public boolean canExecute(VariableScope scope) {
        return isEnabled(scope);
    }

    public boolean shouldExecute(VariableScope scope) {
        return canExecute(scope);
    }

    public void execute(EventContext context, boolean preview) {
        executeWithListener(context, preview, null);
    }

    public ObservedAction executeWithListener(EventContext context, boolean preview, ActionListener listener) {
        return create(context.getScope()).perform(context.getHost(), preview, listener);
    }
}
