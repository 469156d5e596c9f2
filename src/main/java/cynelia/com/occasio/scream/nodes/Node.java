package cynelia.com.occasio.scream.nodes;

import android.os.Parcelable;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.utils.Constructible;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * An expression, built from its parsed {@link Definition} and evaluated in a variable scope.
 */
public abstract class Node<D extends Node.Definition> implements Parcelable {

    /**
     * The parsed form of an expression; construct() makes a node from it.
     */
    public interface Definition extends Parcelable, Constructible<Node> {
    }

    private final D definition;

    protected Node(D definition) {
        this.definition = definition;
    }

    public D getDefinition() {
        return definition;
    }

    protected abstract Type.Any evaluate(VariableScope variableScope, IUpdatables updatables);

    /**
     * The value in the scope; every source read on the way is added to updatables.
     */
    public Type.Any value(VariableScope variableScope, IUpdatables updatables) {
        return evaluate(variableScope, updatables);
    }
}
