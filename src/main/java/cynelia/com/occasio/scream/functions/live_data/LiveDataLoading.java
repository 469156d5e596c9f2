/*
 * Script function that reports, as a Bool, whether live data is loading, read from the shared
 * LiveDataUpdate instance. Activation and deactivation only hand this object to FunctionActivator.
 */
package cynelia.com.occasio.scream.functions.live_data;

import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.scream.functions.IFunctionArguments;
import cynelia.com.occasio.scream.functions.interfaces.Function;
import cynelia.com.occasio.scream.schema.LiveDataUpdate;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import activation.FunctionActivator;

public class LiveDataLoading implements Function {
    public static final String TAG = "LiveDataLoading";

    public static final String TYPE = "liveDataLoading";

    @Override
    public void activateFunction() {
        FunctionActivator.activate(this);
    }

    @Override
    public void deactivateFunction() {
        FunctionActivator.deactivate(this);
    }

    @Override
    public final Bool execute(IFunctionArguments fnArgs, final VariableScope variableScope, IUpdatables updatables) {
        // Only the updatables are passed on; fnArgs and variableScope are unused, so every call
        // asks the same singleton regardless of arguments.
        return LiveDataUpdate.getInstance().getIsLoading(updatables);
    }
}
