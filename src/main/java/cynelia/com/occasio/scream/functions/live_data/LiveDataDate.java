/*
 * Script function that returns the latest live-data timestamp by asking the shared LiveDataUpdate
 * instance. Activation and deactivation only hand this object to FunctionActivator.
 */
package cynelia.com.occasio.scream.functions.live_data;

import cynelia.com.occasio.io.types.data.individual.TStamp;
import cynelia.com.occasio.scream.functions.IFunctionArguments;
import cynelia.com.occasio.scream.functions.interfaces.Function;
import cynelia.com.occasio.scream.schema.LiveDataUpdate;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import activation.FunctionActivator;

public class LiveDataDate implements Function {
    public static final String TAG = "LiveDataDate";

    public static final String TYPE = "liveDataUpdated";

    @Override
    public void activateFunction() {
        FunctionActivator.activate(this);
    }

    @Override
    public void deactivateFunction() {
        FunctionActivator.deactivate(this);
    }

    @Override
    public final TStamp execute(IFunctionArguments fnArgs, final VariableScope variableScope, IUpdatables updatables) {
        // Only the updatables are passed on; fnArgs and variableScope are unused, so the result is
        // the same whatever arguments the script supplies.
        return LiveDataUpdate.getInstance().getLatestLiveData(updatables);
    }
}
