package cynelia.com.occasio.scream.functions.interfaces;

import activation.FunctionActivator;

import cynelia.com.occasio.scream.functions.Callable;

/**
 * A script function, made by ScreamFunctionFactory from its name.
 */
public interface Function extends Callable {
    @Override
    default void activateFunction() {
        FunctionActivator.activate(this);
    }

    @Override
    default void deactivateFunction() {
        FunctionActivator.deactivate(this);
    }
}
