package cynelia.com.occasio.scream.functions.mathematics;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.data.individual.BaseNumber;
import cynelia.com.occasio.io.types.data.individual.Enumeration;
import cynelia.com.occasio.scream.exceptions.functions.UnexpectedArgumentIndex;
import cynelia.com.occasio.scream.functions.IFunctionArguments;
import cynelia.com.occasio.scream.functions.interfaces.Function;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.utils.RoundingDirection;
import cynelia.com.occasio.variables_scope.VariableScope;

import activation.FunctionActivator;

public class Round implements Function {
    public static final String TYPE = "round";

    @Override
    public void activateFunction() {
        FunctionActivator.activate(this);
    }

    @Override
    public void deactivateFunction() {
        FunctionActivator.deactivate(this);
    }

    @Override
    public final Type.Any execute(IFunctionArguments fnArgs, final VariableScope variableScope, IUpdatables updatables) throws UnexpectedArgumentIndex {
        final BaseNumber number = (BaseNumber)fnArgs.get(0);
        Enumeration mode = null;
        // The mode is read only when exactly two arguments are given, so any extra arguments cause
        // it to be ignored. With no mode, null is passed to parse, which picks the nearest.
        if (fnArgs.getArgsCount() == 2) {
            mode = (Enumeration)fnArgs.getOptional(1);
        }
        RoundingDirection direction = RoundingDirection.Companion.parse(mode != null ? mode.getValue() : null);
        // The result is always a plain Number, whatever BaseNumber subtype was passed in.
        return new cynelia.com.occasio.io.types.data.individual.Number(direction.round(number.doubleValue()));
    }
}
