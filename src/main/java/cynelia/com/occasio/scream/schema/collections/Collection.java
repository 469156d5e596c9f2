package cynelia.com.occasio.scream.schema.collections;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.scream.schema.Database;
import cynelia.com.occasio.scream.schema.Entity;
import cynelia.com.occasio.update_notifications.IUpdatables;

/**
 * A list value of expressions; staticValues gives its members as they are now, and records the
 * collection as a source of updates where it can change.
 */
public interface Collection<This extends Collection<This, AnyType>, AnyType extends Type.Any<AnyType>> extends Type.Any<This> {
    StaticCollection<?, AnyType> staticValues(IUpdatables updatables);

    /**
     * A collection of Occasio.json's "collections", built with its name, the schema and its data.
     */
    interface Definition {
        Collection construct(String name, Database database, org.json.JSONObject spec);
    }

    /**
     * A collection of one entity's records.
     */
    interface RecordCollection<T> {
        Entity getEntity();

        interface Definition<T extends Collection> extends Collection.Definition {
            @Override
            T construct(String name, Database database, org.json.JSONObject spec);
        }
    }
}
