/*
 * Casts a value for the creators by returning the given value itself, whatever castable, scope or
 * updatables are passed.
 */
package cynelia.com.occasio.io.types;

import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

public final class CastHelper<T> {
    public static Object passThrough(
            Creator.Castable castable,
            Type.Any any,
            VariableScope scope,
            IUpdatables updatables
    ) {
        return any;
    }
}
