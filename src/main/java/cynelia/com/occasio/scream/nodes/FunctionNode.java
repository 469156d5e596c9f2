/*
 * Calls a function with a list of argument nodes and returns its result. The Definition parses
 * "args" into node definitions and picks an Implementation from JSON. A non-empty "name" selects a
 * known function that ScreamFunctionFactory looks up by tag and map flag. Otherwise an "expr" node
 * is evaluated and used if its value is a Callable. On evaluation the node gets the Callable,
 * activates it the first time one is found, and executes it with a NodeFunctionArguments holding
 * the unevaluated argument nodes. A missing callable or a thrown exception gives null. Unlike
 * sibling nodes, the node parcels its argument nodes and implementation as well as its definition.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.scream.exceptions.functions.UnexpectedArgumentNull;
import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;
import cynelia.com.occasio.scream.functions.Callable;
import cynelia.com.occasio.scream.functions.NodeFunctionArguments;
import cynelia.com.occasio.scream.functions.interfaces.ScreamFunctionFactory;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.utils.FactoryUtil;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements a function as a node.
 */
public class FunctionNode extends Node<FunctionNode.Definition> {
    public static Parcelable.Creator<FunctionNode> CREATOR
            = new Parcelable.Creator<FunctionNode>() {

        @Override
        public FunctionNode createFromParcel(Parcel in) {
            // Reads the definition, argument nodes and implementation in the order writeToParcel
            // writes them; the rebuilt node uses these unparcelled objects directly instead of
            // constructing them from the definition.
            return new FunctionNode(ParcelHelper.readParcelable(in, Definition.class), ParcelHelper.readParcelableList(in, Node.class),
                    ParcelHelper.readParcelable(in, Implementation.class));
        }

        @Override
        public FunctionNode[] newArray(int size) {
            return new FunctionNode[size];
        }
    };

    private static final String TAG = "FunctionNode";

    public static final String TYPE = "function";


    /**
     * Arguments are passed as nodes inside NodeFunctionArguments, not as values computed in
     * advance.
     */
    private final List<Node> mArguments;
    private final Implementation mImplementation;


    /**
     * Ensures activateFunction runs once per node instance, on the first evaluation that finds a
     * callable; the flag is not parcelled, so an unparcelled node activates again.
     */
    private boolean mFunctionActive;

    public static class Definition implements Node.Definition {
        private final List<Node.Definition> mArguments;
        private final Implementation.Definition mImplementationDefinition;

        public static Parcelable.Creator<Definition> CREATOR
                = new Parcelable.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel in) {
                return new Definition(ParcelHelper.readParcelableList(in, Node.Definition.class),
                        ParcelHelper.readParcelable(in, Implementation.Definition.class));
            }

            @Override
            public Definition[] newArray(int size) {
                return new Definition[size];
            }
        };

        /**
         * isMap is only passed on to the named-function lookup; it has no effect on the "expr"
         * path.
         */
        public Definition(final JSONObject object, boolean isMap) throws UnknownNodeType,
                JSONException {
            // Convert arguments as member nodes
            final JSONArray rawArguments = object.getJSONArray("args");
            if (rawArguments == null)
                throw new JSONException("Arguments property missing or invalid.");

            mArguments = new ArrayList<>();
            for (int i = 0; i < rawArguments.length(); i++) {
                // An argument that fails with JSONException is logged and read as null, so later
                // arguments keep their positions. UnknownNodeType is not caught and aborts parsing.
                try {
                    mArguments.add(NodeParser.parse(rawArguments.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.e("FunctionNode1", "IncorrectJSON");
                    mArguments.add(new NullNode.Definition());
                }
            }

            // Try to find known function name
            final String functionName = object.optString("name");
            // A non-empty "name" wins even when "expr" is present; an empty or missing name falls
            // through to "expr".
            if (!TextUtils.isEmpty(functionName))
                mImplementationDefinition = new Implementation.Function.Definition(functionName,
                        isMap);

                // Try to find referenced Lambda function
            else if (object.has("expr")) {
                // getJSONObject throws when "expr" is present but is not an object.
                Node.Definition definition = NodeParser.parse(object.getJSONObject("expr"));
                mImplementationDefinition = new Implementation.Expression.Definition(definition);
            }

            // Otherwise user data is not valid, throw exception
            else
                throw new JSONException("Function name property missing, invalid or function could not be found.");
        }

        /**
         * Used by CREATOR to rebuild a definition from already-unparcelled parts.
         */
        Definition(List<Node.Definition> arguments,
                   Implementation.Definition implementationDefinition) {
            mArguments = arguments;
            mImplementationDefinition = implementationDefinition;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.writeParcelableList(dest, mArguments);
            // Write order must match the read order in CREATOR above: arguments first, then the
            // implementation definition.
            ParcelHelper.writeParcelable(dest, flags, mImplementationDefinition);
        }

        @NonNull
        @Override
        public Node construct() {
            return new FunctionNode(this);
        }
    }

    private FunctionNode(@NonNull Definition definition) {
        super(definition);

        // Construct the argument nodes and implementation
        mArguments = FactoryUtil.constructAll(definition.mArguments);
        // The implementation is built once here, so a named function is looked up at construction
        // rather than at each call.
        mImplementation = definition.mImplementationDefinition.construct();
    }

    /**
     * Takes prebuilt argument nodes and implementation; CREATOR uses this constructor so nothing
     * is rebuilt from the definition.
     */
    public FunctionNode(@NonNull Definition definition, List<Node> elements,
                        Implementation function) {
        super(definition);
        this.mArguments = elements;
        this.mImplementation = function;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelable(dest, flags, getDefinition());
        ParcelHelper.writeParcelableList(dest, mArguments);
        // These three writes match the three reads in CREATOR; changing one order without the
        // other would misread the parcel.
        ParcelHelper.writeParcelable(dest, flags, mImplementation);
    }

    @Nullable
    @Override
    protected final Type.Any evaluate(@NonNull VariableScope parentVariables, @NonNull IUpdatables updater) {
        // Get callable code
        final Callable executable = mImplementation.getCallable(parentVariables, updater);
        if (executable != null) {
            // Activate function
            if (!mFunctionActive) {
                executable.activateFunction();
                mFunctionActive = true;
            }


            try {
                return executable.execute(new NodeFunctionArguments(parentVariables, updater,
                        mArguments), parentVariables, updater);
            } catch (UnexpectedArgumentNull e) {
                return null;
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
                e.printStackTrace();
                return null;
            }
        }

        // No callable was found, for example when an expression's value is not Callable.
        return null;
    }

    public interface Implementation extends Parcelable {

        /**
         * Returns null when there is nothing to call; evaluate then returns null.
         */
        @Nullable
        Callable getCallable(@NonNull VariableScope parentVariables, @NonNull IUpdatables updater);

        class Function implements Implementation {

            public static class Definition implements Implementation.Definition {
                public static Parcelable.Creator<Definition> CREATOR
                        = new Parcelable.Creator<Definition>() {

                    @Override
                    public Definition createFromParcel(Parcel in) {
                        // The map flag is stored as one byte, and any non-zero value reads back as
                        // true.
                        return new Definition(in.readString(), in.readByte() != 0);
                    }

                    @Override
                    public Definition[] newArray(int size) {
                        return new Definition[size];
                    }
                };

                private final String mFunctionTag;
                private final boolean mIsMap;

                public Definition(String tag, boolean isMap) {
                    mFunctionTag = tag;
                    mIsMap = isMap;
                }

                @NonNull
                @Override
                public Implementation construct() {
                    return new Implementation.Function(mFunctionTag, mIsMap);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(mFunctionTag);
                    dest.writeByte((byte) (mIsMap ? 1 : 0));
                }
            }

            public static Parcelable.Creator<Function> CREATOR
                    = new Parcelable.Creator<Function>() {


                @Override
                public Function createFromParcel(Parcel in) {
                    return new Function(in.readString(), in.readByte() != 0);
                }

                @Override
                public Function[] newArray(int size) {
                    return new Function[size];
                }
            };

            private final String mFunctionTag;

            private final boolean mIsMap;
            private final cynelia.com.occasio.scream.functions.interfaces.Function mFunction;

            @Override
            public int describeContents() {
                return 0;
            }

            private Function(String functionTag, boolean isMap) {
                mFunctionTag = functionTag;
                mIsMap = isMap;
                // The lookup by tag and map flag happens at construction, and an unparcelled
                // Function repeats it from the stored tag.
                mFunction = ScreamFunctionFactory.getFunction(functionTag, isMap);
            }

            @Nullable
            @Override
            public Callable getCallable(@NonNull VariableScope parentVariables, @NonNull IUpdatables updater) {
                // A function that is an UpdatingType is added to the updater on every call, not
                // only the first one.
                if (mFunction instanceof UpdatingType)
                    updater.add((UpdatingType) mFunction);

                return mFunction;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(mFunctionTag);
                dest.writeByte((byte) (mIsMap ? 1 : 0));
            }
        }

        class Expression implements Implementation {
            public static Parcelable.Creator<Expression> CREATOR
                    = new Parcelable.Creator<Expression>() {

                @Override
                public Expression createFromParcel(Parcel in) {
                    // Only the expression definition is parcelled, and the constructor rebuilds
                    // the expression node from it.
                    return new Expression(ParcelHelper.readParcelable(in, Node.Definition.class));
                }

                @Override
                public Expression[] newArray(int size) {
                    return new Expression[size];
                }
            };
            /**
             * Private, so it is created only inside FunctionNode, by the outer Definition's JSON
             * constructor when "expr" is used.
             */
            private static class Definition implements Implementation.Definition {
                public static Parcelable.Creator<Definition> CREATOR
                        = new Parcelable.Creator<Definition>() {
                    @Override
                    public Definition createFromParcel(Parcel in) {
                        return new Definition(in.readParcelable(Node.Definition.class.getClassLoader()));
                    }

                    @Override
                    public Definition[] newArray(int size) {
                        return new Definition[size];
                    }
                };
                private final Node.Definition mExprNode;

                private Definition(Node.Definition expr) {
                    mExprNode = expr;
                }

                @NonNull
                @Override
                public Implementation construct() {
                    return new Expression(mExprNode);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    ParcelHelper.writeParcelable(dest, flags, mExprNode);
                }
            }

            private final Node.Definition mExprDefinition;
            private final Node mExprNode;

            @Override
            public int describeContents() {
                return 0;
            }

            private Expression(final Node.Definition definition) {
                mExprDefinition = definition;
                // The expression node is built once and evaluated again on each getCallable call.
                mExprNode = definition.construct();
            }

            @Nullable
            @Override
            public Callable getCallable(@NonNull VariableScope parentVariables, @NonNull IUpdatables updater) {
                Type.Any value = mExprNode.value(parentVariables, updater);

                // Any value that is not a Callable, null included, becomes null here, so the
                // function call yields null.
                if (value instanceof Callable)
                    return (Callable) value;
                else
                    return null;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                ParcelHelper.writeParcelable(dest, flags, mExprDefinition);
            }
        }

        /**
         * The outer FunctionNode constructor calls construct() once to turn this parcelable
         * description into a live Implementation.
         */
        interface Definition extends Parcelable {
            Implementation construct();
        }
    }
}
