package cynelia.com.occasio.scream.functions;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * Something a function node calls: a named script function or a closure.
 */
public interface Callable {
    Type.Any execute(IFunctionArguments arguments, VariableScope scope, IUpdatables updatables);

    void activateFunction();

    void deactivateFunction();
}
