/*
 * Evaluates an object expression and then walks a fixed path of member names into the result, one
 * name per step. The Definition stores the object's node definition and the member path, and
 * constructing the node builds a fresh child node from that definition. The recursive lookup
 * subscripts members one at a time. When it meets a collection, it fans out so the remaining path
 * is applied to each element. It records every updating value it passes, so the caller's update
 * set covers each step of the path.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;
import cynelia.com.occasio.scream.schema.collections.Collection;
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberNode extends Node<MemberNode.Definition> {
    
    public static final String TYPE = "member";
    public static final String TAG = "MemberNode";

    /**
     * Only the given node's definition is kept; a new child node is constructed from it, so the
     * passed node instance itself is never evaluated.
     */
    public MemberNode(Node node, String... members) {
        this(new Definition(node.getDefinition(), members));
    }
    
    private MemberNode(Definition definition) {
        super(definition);
        mNode = definition.mNode.construct();
        
    }

    /**
     * Returns the value reached after applying the members from currentMemberIndex onward. Take
     * members ["a", "b"] and a collection of two elements: in the first, a.b is x; in the second,
     * "a" gives something that is neither a member holder nor a collection. The first element
     * yields x, the second yields null at step "b" and is dropped, giving a static collection
     * holding only x. A null or plain value with path left yields null, and an empty path returns
     * the evaluated object as it is.
     */
    private Type.Any lookup(Type.Any node, int currentMemberIndex, VariableScope variableScope, IUpdatables updatables) {
        // Registered before the end-of-path check, so the final value is tracked for updates as
        // well as every intermediate one.
        if (node instanceof UpdatingType) {
            
            updatables.add((UpdatingType) node);
        }

        if (currentMemberIndex == getDefinition().mMembers.length) {
            return node;
        }
        
        if (node instanceof Collection) {
            // Apply the same member lookup to every element of the collection
            List<Type.Any> values = ((Collection) node).staticValues(updatables).getValues();
            List<Type.Any> processedCollection = new ArrayList<>();
            for (Type.Any nd: values) {
                // The index is not advanced here: each element is looked up from the same path
                // position the collection itself was at.
                Type.Any lookedup = lookup(nd, currentMemberIndex, variableScope, updatables);
                if (lookedup != null)
                    processedCollection.add(lookedup);
            }
            return new StaticGenericCollection<>(processedCollection);
            
        } else if (node instanceof Type.Member) {

            return lookup(((Type.Member) node).subscript(getDefinition().mMembers[currentMemberIndex], updatables), currentMemberIndex + 1, variableScope, updatables);
        } else {
            return null;
        }
    }

    private final Node mNode;

    @Override
    protected Type.Any evaluate(VariableScope variableScope, IUpdatables updatables) {
        
        
        return lookup(mNode.value(variableScope, updatables), 0, variableScope, updatables);
    }
    
    public static class Definition implements Node.Definition {
        
        public final Node.Definition mNode;
        public final String[] mMembers;
        
        /**
         * Reads the "members" array of names first, then parses the "object" node definition; a
         * missing property throws from the getJSON calls.
         */
        public Definition(JSONObject definition) throws UnknownNodeType, JSONException {
            
            JSONArray members = definition.getJSONArray("members");
            if (members == null) {
                throw new JSONException("The members node was not found or was invalid.");
            } 
            List<String> membersList = new ArrayList<>();
            for (int i = 0; i < members.length(); i++) {
                membersList.add(members.getString(i));
            }
            mMembers = membersList.toArray(new String[members.length()]);
            
            JSONObject n = definition.getJSONObject("object");
            if (n == null) {
                throw new JSONException("The object node was not found or was invalid.");
            }
            mNode = NodeParser.parseDefinition(n);
        }
        
        public Definition(Node.Definition node, String... members) {
            mNode = node;
            mMembers = members;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            ParcelHelper.writeParcelable(parcel, i, mNode);
            parcel.writeStringArray(mMembers);
        }
        
        @Override
        public Node construct() {
            return new MemberNode(this);
        }
        
        public static Parcelable.Creator<Definition> CREATOR = new Parcelable.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel parcel) {
                Node.Definition node = ParcelHelper.readParcelable(parcel, Node.Definition.class);
                String[] members = parcel.createStringArray();
                
                return new Definition(node, members);
            }

            @Override
            public Definition[] newArray(int i) {
                return new Definition[i];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<MemberNode> CREATOR = new Parcelable.Creator<MemberNode>() {
        @Override
        public MemberNode createFromParcel(Parcel parcel) {
            return new MemberNode(ParcelHelper.readParcelable(parcel, Definition.class));
        }

        @Override
        public MemberNode[] newArray(int i) {
            return new MemberNode[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelHelper.writeParcelable(parcel, i, getDefinition());
    }
}
