/*
 * Script function that reports whether a named notification exists in the NotificationManager
 * singleton. Through UpdatingType it also exposes that manager's UpdateManager, taken from the
 * same singleton that execute queries.
 */
package cynelia.com.occasio.scream.functions.notifications;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.scream.functions.IFunctionArguments;
import cynelia.com.occasio.scream.functions.interfaces.Function;
import cynelia.com.occasio.scream.nodes.UpdatingType;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.update_notifications.UpdateManager;
import cynelia.com.occasio.variables_scope.VariableScope;

import notifications.NotificationManager;

import activation.FunctionActivator;

public class GetNotification implements Function, UpdatingType {
    public static final String TYPE = "notification";

    @Override
    public void activateFunction() {
        FunctionActivator.activate(this);
    }

    @Override
    public void deactivateFunction() {
        FunctionActivator.deactivate(this);
    }

    @Override
    public final Type.Any execute(IFunctionArguments fnArgs, final VariableScope variableScope, IUpdatables updatables) {
        Text name = (Text)fnArgs.get(0);
        // A notification that is found gives Bool true, but a missing one gives null rather than
        // false, so scripts see an absent value instead of false.
        if (NotificationManager.getInstance().getNotification(name.getValue()) != null) {
            return new Bool(true);
        }
        return null;
    }

    @Override
    public UpdateManager getUpdateManager() {
        return NotificationManager.getInstance().getUpdateManager();
    }
}
