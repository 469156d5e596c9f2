package cynelia.com.occasio.scream.functions.interfaces;

import cynelia.com.occasio.scream.functions.Callable;

/**
 * A script function, made by ScreamFunctionFactory from its name.
 */
public interface Function extends Callable {
}
