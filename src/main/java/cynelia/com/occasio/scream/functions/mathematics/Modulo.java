/*
 * Script function that returns the remainder of its first argument, any Multipliable value,
 * divided by its second, a Number, by delegating to the first value's own modulo.
 */
package cynelia.com.occasio.scream.functions.mathematics;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.scream.functions.IFunctionArguments;
import cynelia.com.occasio.scream.functions.interfaces.Function;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import activation.FunctionActivator;

public class Modulo implements Function {
    public static final String TYPE = "modulo";

    @Override
    public void activateFunction() {
        FunctionActivator.activate(this);
    }

    @Override
    public void deactivateFunction() {
        FunctionActivator.deactivate(this);
    }

    @Override
    public final Type.Multipliable execute(IFunctionArguments fnArgs, final VariableScope variableScope, IUpdatables updatables) {
        // Both arguments are cast without checks, so a first argument that is not Multipliable, or
        // a second that is not a Number, throws ClassCastException. Sign and zero-divisor
        // behaviour are decided by modulo.
        final Type.Multipliable a = (Type.Multipliable)fnArgs.get(0);
        final cynelia.com.occasio.io.types.data.individual.Number b = (cynelia.com.occasio.io.types.data.individual.Number)fnArgs.get(1);

        return a.modulo(b);
    }
}
