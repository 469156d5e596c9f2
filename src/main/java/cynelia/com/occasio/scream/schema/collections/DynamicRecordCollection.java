/*
 * Reads a collection definition that names an entity, then turns it into a StaticRecordCollection
 * of that entity's records once construct is given the database. The definition is read first and
 * construct is called later.
 */
package cynelia.com.occasio.scream.schema.collections;

import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;
import cynelia.com.occasio.scream.schema.Database;
import cynelia.com.occasio.scream.schema.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collection mode "dynamic": every record the entity holds when the collection is built.
 */
public final class DynamicRecordCollection {
	private DynamicRecordCollection() {
	}

	public static class Definition implements Collection.RecordCollection.Definition<StaticRecordCollection> {
		private final String entityName;

		public Definition(JSONObject jsonObject) throws IncorrectPrimitiveType, CorruptPrimitive, UnknownNodeType, JSONException {
			// Throws JSONException when the spec has no "entity" value.
			entityName = jsonObject.getString("entity");
		}

		@Override
		public StaticRecordCollection construct(String name, Database database, JSONObject collectionSpec) {
			// The name is checked only here, when the database is at hand, and not when the
			// definition is read. An unknown name fails with IllegalStateException.
			Entity entity = database.getEntity(entityName);
			if (entity == null) throw new IllegalStateException("No such entity exists: " + entityName);
			return new StaticRecordCollection(entity, entity.getRecords());
		}
	}
}
