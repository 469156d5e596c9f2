package activation;

import cynelia.com.occasio.scream.functions.Callable;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the script functions that are in use, from their first evaluation until they are
 * deactivated.
 */
public final class FunctionActivator {
    private static final Set<Callable> ACTIVE = Collections.newSetFromMap(new WeakHashMap<>());

    private FunctionActivator() {
    }

    public static synchronized void activate(Callable function) {
        ACTIVE.add(function);
    }

    public static synchronized void deactivate(Callable function) {
        ACTIVE.remove(function);
    }
}
