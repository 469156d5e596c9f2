/*
 * Turns expression JSON into node Definitions by dispatching on the "node" key. isType holds the
 * set of known type names, and both isNode and parseNode check it, so a new node type has to be
 * added there and to the parseNode switch. parse always passes isMap as false, and parseDefinition
 * also folds JSON errors into UnknownNodeType. parseNode is where every definition is built.
 */
package cynelia.com.occasio.scream.nodes;

import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an expression's JSON: its "node" key names the node type, the other keys are read by
 * that type's Definition.
 */
public final class NodeParser {
    private static final String KEY = "node";

    private NodeParser() {
    }

    public static boolean isNode(JSONObject json) {
        // The null fallback makes a JSON without a "node" key count as not a node. A null object
        // also answers false instead of throwing.
        return json != null && isType(json.optString(KEY, null));
    }

    private static boolean isType(String type) {
        // This guard is required because switching on a null String throws NullPointerException.
        if (type == null) return false;
        switch (type) {
            case ClosureNode.TYPE:
            case CollectionLiteralNode.TYPE:
            case CollectionNode.TYPE:
            case FunctionNode.TYPE:
            case LiteralNode.TYPE:
            case Localizable.TYPE:
            case LocalizableTokens.TYPE:
            case MemberNode.TYPE:
            case NullNode.TYPE:
            case StructLiteralNode.TYPE:
            case TagNode.TYPE:
            case TokensNode.TYPE:
            case VariableNode.TYPE:
                return true;
            default:
                return false;
        }
    }

    public static Node.Definition parse(JSONObject json) throws UnknownNodeType, JSONException {
        // Function nodes parsed through this entry always get the non-map function lookup.
        return parseNode(json, false);
    }

    /**
     * As {@link #parse}, with a JSON error reported as an {@link UnknownNodeType}.
     */
    public static Node.Definition parseDefinition(JSONObject json) throws UnknownNodeType {
        try {
            return parse(json);
        } catch (JSONException e) {
            // The message carries the JSON that failed, and the JSONException is kept as the
            // cause.
            throw new UnknownNodeType("Invalid node: " + json, e);
        }
    }

    /**
     * @param isMap passed on to function nodes, whose function lookup it affects
     */
    public static Node.Definition parseNode(JSONObject json, boolean isMap) throws UnknownNodeType, JSONException {
        if (json == null) throw new UnknownNodeType("No node");
        String type = json.optString(KEY, null);
        // Only known names get past this check, so the switch below needs no unknown-type branch
        // and its default can stand for VariableNode. A missing type throws here with null in the
        // message.
        if (!isType(type)) throw new UnknownNodeType("Unknown node type: " + type);
        switch (type) {
            case ClosureNode.TYPE:
                return new ClosureNode.Definition(json);
            case CollectionLiteralNode.TYPE:
                return new CollectionLiteralNode.Definition(json);
            case CollectionNode.TYPE:
                return new CollectionNode.Definition(json);
            case FunctionNode.TYPE:
                // Function nodes are the only definitions that receive isMap.
                return new FunctionNode.Definition(json, isMap);
            case LiteralNode.TYPE:
                return new LiteralNode.Definition(json);
            case Localizable.TYPE:
                return new Localizable.Definition(json);
            case LocalizableTokens.TYPE:
                return new LocalizableTokens.Definition(json);
            case MemberNode.TYPE:
                return new MemberNode.Definition(json);
            case NullNode.TYPE:
                // A null node reads nothing from its JSON.
                return new NullNode.Definition();
            case StructLiteralNode.TYPE:
                return new StructLiteralNode.Definition(json);
            case TagNode.TYPE:
                return new TagNode.Definition(json);
            case TokensNode.TYPE:
                return new TokensNode.Definition(json);
            default:
                return new VariableNode.Definition(json);
        }
    }
}
