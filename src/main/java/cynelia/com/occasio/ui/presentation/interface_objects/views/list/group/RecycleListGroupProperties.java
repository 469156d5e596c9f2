/*
 * Turns a table group definition into a list of cell constructors, one for each standard or custom
 * cell child. Each entry either builds its cell once or, when the group has a collection, repeats
 * it over that collection under a named variable. The group has no view of its own: init gives a
 * plain Object carrying these properties, and the cells are reached through getCells.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.list.group;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cynelia.com.occasio.ui.ObjectConstructor;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.Object;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.scream.nodes.Node;
import cynelia.com.occasio.scream.nodes.NodeParser;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.ManyReplicatableObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.OneReplicatableObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.ReplicatableObject;
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.cell.custom.CustomRecyclerViewCellConstructor;
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.cell.standard.StandardRecyclerViewCellConstructor;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * A group of table rows: its cells, each once or once per member of its "collection".
 */
public class RecycleListGroupProperties extends IObjectProperties<Object<RecycleListGroupProperties>> {
    final List<ObjectConstructor<ReplicatableObject<IObjectProperties<?>>>> mCells;

    public RecycleListGroupProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        // Standard cells come first and custom cells after them, so the two kinds are not
        // interleaved in definition order. addAll works because groupEntries returns a new
        // ArrayList.
        mCells = groupEntries(definition, StandardRecyclerViewCellConstructor.TYPE, new StandardRecyclerViewCellConstructor());
        mCells.addAll(groupEntries(definition, CustomRecyclerViewCellConstructor.TYPE, new CustomRecyclerViewCellConstructor()));
    }

    public List<ObjectConstructor<ReplicatableObject<IObjectProperties<?>>>> getCells() {
        return mCells;
    }

    @Override
    public Object<RecycleListGroupProperties> init(Parent parent, IObjectProperties<?> replaces) {
        return new Object<>(parent, this);
    }

    /**
     * The entries of a group: its children of cellType, each built once, or, when the group has a
     * "collection", once per member with the member in the variable named by "variable". A
     * collection that can't be parsed gives no members.
     */
    public static <P extends IObjectProperties<?>> List<ObjectConstructor<ReplicatableObject<P>>> groupEntries(
            ViewObjectDefinition group, String cellType, ObjectConstructor.Definition<? extends P> cellConstructor) {
        JSONObject properties = group.getProperties();
        // A missing or non-object collection gives null, and every cell is then built once.
        JSONObject collection = properties.optJSONObject("collection");
        Node node = null;
        if (collection != null) {
            try {
                // A parse failure is logged and node stays null; the choice below still tests
                // collection, so the entries are Many entries.
                node = NodeParser.parse(collection).construct();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        List<ObjectConstructor<ReplicatableObject<P>>> entries = new ArrayList<>();
        for (ViewObjectDefinition cell : group.getChildren(cellType)) {
            // Each lambda captures its own cell definition and waits for a scope, so a repeated
            // cell can be built anew in each scope it is given.
            ObjectConstructor<P> constructor = (scope, context) -> cellConstructor.init(cell, scope, context);
            // For example, two standard cells and a collection give two Many entries that share
            // one node and one variable name; without a collection they give two One entries.
            entries.add(collection == null
                    ? new OneReplicatableObjectProperties<>(constructor)
                    : new ManyReplicatableObjectProperties<>(properties.optString("variable"), node, constructor));
        }
        return entries;
    }
}
