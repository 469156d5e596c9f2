/*
 * Pushes a storyboard interface when the created action is applied. If the parent already sits in
 * a PushFragment, the interface goes onto that fragment's stack; otherwise a new PushFragment
 * holding it replaces whatever is in the main activity's interface container. The interface id is
 * read once, at construction.
 */
package app.push;

import cynelia.com.occasio.R;
import cynelia.com.occasio.actions.ActionListener;
import cynelia.com.occasio.actions.segue.SegueConnections;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.ui.MainActivity;
import cynelia.com.occasio.ui.PushFragment;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.variables_scope.VariableScope;

import actions.BoolPropertyAction;
import actions.EnabledAction;
import actions.VoidPropertyAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Storyboard action "push": shows the storyboard interface "interface" on top of the host's
 * navigation stack. The main activity's stack is made by its first push.
 */
public class PushAction extends EnabledAction {
    private final int interfaceId;

    public PushAction(JSONObject json) throws JSONException {
        super(json);
        interfaceId = json.getInt("interface");
    }

    @Override
    public BoolPropertyAction createAction(Property<Bool> property, VariableScope boundScope) {
        return new VoidPropertyAction(property) {
            @Override
            protected void applyChange(Property<Bool> property, Parent parent, boolean preview, ActionListener listener) {
                PushFragment pushFragment = parent.getPushFragment();
                if (pushFragment != null) {
                    pushFragment.push(interfaceId, new SegueConnections());
                    // Returning here keeps the fallback below from also replacing the container.
                    return;
                }
                MainActivity activity = parent.getMainActivity();
                // With a push fragment id of 3 this gives PUSH_FRAGMENT_TAG3; the same tag goes to
                // both newInstance and replace.
                String tag = "PUSH_FRAGMENT_TAG" + activity.getPushFragmentId();
                // commitNow runs the transaction before applyChange returns, so the new fragment
                // is in place at once instead of after a later main-loop pass.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.interface_container, PushFragment.newInstance(tag, interfaceId, new SegueConnections()), tag)
                        .commitNow();
            }
        };
    }
}
