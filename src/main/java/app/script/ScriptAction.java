/*
 * Creates actions that, when applied, resolve the "event" text in the bound scope and pass that
 * name to the shared JavaScriptEnvironment's run. The call also gets an EventContext built from
 * the parent and that same scope, so the script works on the variables the action sees. The
 * definition is read once, at construction, and resolved anew on each apply.
 */
package app.script;

import cynelia.com.occasio.actions.ActionListener;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.PropertyDefinition;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.javascript.JavaScriptEnvironment;
import cynelia.com.occasio.storyboard.EventContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.variables_scope.VariableScope;

import actions.BoolPropertyAction;
import actions.EnabledAction;
import actions.VoidPropertyAction;

import org.json.JSONObject;

/**
 * Storyboard action "script": runs the app script's handler named by the "event" property, with
 * the action's scope as its variables.
 */
public class ScriptAction extends EnabledAction {
    private final PropertyDefinition<Text> event;

    public ScriptAction(JSONObject json) {
        super(json);
        JSONObject properties = json.optJSONObject("properties");
        // A missing "properties" object is replaced by an empty one so the definition can still be
        // built.
        event = new PropertyDefinition<>(Text.CREATOR, properties == null ? new JSONObject() : properties, "event");
    }

    @Override
    public BoolPropertyAction createAction(Property<Bool> property, final VariableScope boundScope) {
        return new VoidPropertyAction(property) {
            @Override
            protected void applyChange(Property<Bool> property, Parent parent, boolean preview, ActionListener listener) {
                Text name = (Text) new Property<>(event, boundScope).asObject();
                // An unresolved event name runs nothing, so the action then has no effect.
                if (name != null) {
                    JavaScriptEnvironment.getInstance().run(name.getValue(), new EventContext(parent, boundScope));
                }
            }
        };
    }
}
