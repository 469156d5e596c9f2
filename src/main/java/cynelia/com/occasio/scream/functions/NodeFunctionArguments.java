/*
 * Hands a function its arguments as nodes and evaluates one only when it is read, in the scope and
 * updatables given at construction. Nothing is cached, so reading one index twice evaluates its
 * node twice.
 */
package cynelia.com.occasio.scream.functions;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.scream.nodes.Node;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import java.util.List;

/**
 * Arguments given as nodes, each evaluated in the caller's scope when it is read.
 */
public class NodeFunctionArguments implements IFunctionArguments {
    private final VariableScope scope;
    private final IUpdatables updatables;
    private final List<Node> nodes;

    public NodeFunctionArguments(VariableScope scope, IUpdatables updatables, List<Node> nodes) {
        this.scope = scope;
        this.updatables = updatables;
        this.nodes = nodes;
    }

    @Override
    public int getArgsCount() {
        return nodes.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Type.Any> T getOptional(int index) {
        // Valid indexes are 0 to size minus one, so with two nodes index 2 throws. A null node
        // slot reads as null instead.
        if (index < 0 || index >= nodes.size()) throw IFunctionArguments.outOfRange(index, nodes.size());
        Node node = nodes.get(index);
        return (T) (node == null ? null : node.value(scope, updatables));
    }
}
