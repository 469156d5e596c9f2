/*
 * Lets a property hold its value in one of three forms and read it the same way, through resolve
 * with the current scope and updatables. Constant ignores both arguments. NodeValue evaluates its
 * node on every resolve and casts the result to T through the castable. Empty always yields null,
 * so callers must accept null.
 */
package resolvable;

import cynelia.com.occasio.io.types.Creator;
import cynelia.com.occasio.scream.nodes.Node;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * A property's value: fixed, computed by a node in the scope, or absent.
 */
public interface Resolvable<T> {
    T resolve(VariableScope scope, IUpdatables updatables);

    class Constant<T> implements Resolvable<T> {
        private final T value;

        public Constant(T value) {
            this.value = value;
        }

        @Override
        public T resolve(VariableScope scope, IUpdatables updatables) {
            return value;
        }
    }

    class NodeValue<T> implements Resolvable<T> {
        private final Creator.Castable<T> castable;
        private final Node node;

        public NodeValue(Creator.Castable<T> castable, Node node) {
            this.castable = castable;
            this.node = node;
        }

        @Override
        public T resolve(VariableScope scope, IUpdatables updatables) {
            return castable.cast(node.value(scope, updatables), scope, updatables);
        }
    }

    class Empty<T> implements Resolvable<T> {
        @Override
        public T resolve(VariableScope scope, IUpdatables updatables) {
            return null;
        }
    }
}
