/*
 * Turns schema JSON arrays into maps keyed by each entry's "name": collection definitions chosen
 * by their "mode" key, and the raw per-collection data objects. Any failure, checked or not, is
 * rethrown through sneakyThrow, so callers get the original exception without declaring it. When a
 * name repeats, the later entry overwrites the earlier one in either map.
 */
package cynelia.com.occasio.scream.schema.collections;

import android.util.Log;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CollectionDefinitionLoader<Collection extends cynelia.com.occasio.scream.schema.collections.Collection<Collection, AnyType>, AnyType extends Type.Any<AnyType>> {
	/**
	 * Reads the collection definitions, keyed by collection name
	 */
	public static Map<String, cynelia.com.occasio.scream.schema.collections.Collection.Definition> loadCollectionDefinitions(JSONArray values) {
		try {
			Map<String, cynelia.com.occasio.scream.schema.collections.Collection.Definition> collectionDefinitionMap = new HashMap<String, cynelia.com.occasio.scream.schema.collections.Collection.Definition>();

			// A null array fails here with a NullPointerException, unlike loadCollectionData,
			// which accepts null.
			for(int i = 0; i < values.length(); i++) {
				JSONObject collectionDefinition = values.getJSONObject(i);
				String collectionName = collectionDefinition.getString("name");
				Log.v("Collection", "loadingCollectionDefinition " + collectionName);
				collectionDefinitionMap.put(collectionName, createDefinition(collectionDefinition));
			}

			return collectionDefinitionMap;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Reads the collection data objects, keyed by collection name
	 */
	public static Map<String, JSONObject> loadCollectionData(JSONArray values) {
		try {
			Map<String, JSONObject> collectionDataMap = new HashMap<String, JSONObject>();

			// A missing data array is allowed and yields an empty map, so each collection is later
			// constructed with null data.
			if(values != null) {
				for(int i = 0; i < values.length(); i++) {
					JSONObject collectionData = values.getJSONObject(i);
					String collectionName = collectionData.getString("name");
					Log.v("Collection", "loadingCollectionData " + collectionName);
					collectionDataMap.put(collectionName, collectionData);
				}
			}

			return collectionDataMap;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/// Construction
	public static cynelia.com.occasio.scream.schema.collections.Collection.Definition createDefinition(JSONObject collectionDefinition) throws JSONException {
		try {
			// Modes are matched case-sensitively; for example "static" builds a
			// StaticRecordCollection.Definition, which reads its "entity" key at once.
			switch(collectionDefinition.getString("mode")) {
				case "dynamic": {
					return new DynamicRecordCollection.Definition(collectionDefinition);
				}
				case "static": {
					return new StaticRecordCollection.Definition(collectionDefinition);
				}
				case "user": {
					return new UserRecordCollection.Definition(collectionDefinition);
				}
				default: {
					throw new JSONException("Unknown collection mode: " + collectionDefinition.getString("mode"));
				}
			}
		} catch (IncorrectPrimitiveType | JSONException | CorruptPrimitive | UnknownNodeType e) {
			e.printStackTrace();
			throw new JSONException("Collection definition mode key missing or invalid");
		}
	}

	/**
	 * The cast to the type parameter is erased at runtime, so a checked exception escapes without
	 * a throws clause; the return type only lets callers write "throw sneakyThrow(e)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
