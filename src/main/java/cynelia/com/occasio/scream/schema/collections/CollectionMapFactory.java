/*
 * Builds the live collection map by giving each definition its name, the database and the data
 * object stored under the same name; a definition with no matching data gets null, and data
 * entries with no definition are ignored.
 */
package cynelia.com.occasio.scream.schema.collections;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.scream.schema.Database;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CollectionMapFactory<
		This extends Collection<This, AnyType>,
		AnyType extends Type.Any<AnyType>
>
{
	/// Construction
	public static Map<String, Collection> createCollections(Database database, Map<String, Collection.Definition> definitions, Map<String, JSONObject> collectionData) {
		Map<String, Collection> collections = new HashMap<String, Collection>();

		/**
		 * Construct each defined collection from its data
		 */
		for(Map.Entry<String, Collection.Definition> definition : definitions.entrySet()) {
			final String collectionName = definition.getKey();
			collections.put(collectionName, definition.getValue().construct(collectionName, database, collectionData.get(collectionName)));
		}

		return collections;
	}
}
