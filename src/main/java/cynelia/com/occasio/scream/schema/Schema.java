/*
 * Owns the entities and collections of Occasio.json and saves the user collections to a file.
 * Construction builds every entity, including its global records, before the collections, which
 * receive this schema. loadUserData reads the saved file into each user collection and its entity.
 * saveUserCollections writes every user collection back, except while mLoading is raised during
 * loadUserData, so filling the collections does not rewrite the file being read.
 */
package cynelia.com.occasio.scream.schema;

import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.scream.schema.collections.Collection;
import cynelia.com.occasio.scream.schema.collections.CollectionDefinitionLoader;
import cynelia.com.occasio.scream.schema.collections.CollectionMapFactory;
import cynelia.com.occasio.scream.schema.collections.UserRecordCollection;
import cynelia.com.occasio.utils.FileStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entities and collections of Occasio.json. The user collections are kept as JSON in the
 * app's files ({@link #USER_DATA_FILE}: collection name to its records).
 */
public class Schema implements Database {
    private static final String USER_DATA_FILE = "user_data.json";

    private final Map<String, Entity> mEntities = new LinkedHashMap<>();
    private final Map<String, Collection> mCollections;
    private boolean mLoading;

    public Schema(JSONObject entities, JSONArray collections) throws JSONException {
        // Entities are built in the JSON's key order. A JSONException from any one entity aborts
        // the whole schema.
        for (Iterator<String> names = entities.keys(); names.hasNext(); ) {
            String name = names.next();
            mEntities.put(name, new Entity(name, entities.getJSONObject(name)));
        }
        // Collections are created only after every entity exists, and this schema is passed to
        // them.
        mCollections = CollectionMapFactory.createCollections(
                this,
                CollectionDefinitionLoader.loadCollectionDefinitions(collections),
                CollectionDefinitionLoader.loadCollectionData(collections)
        );
    }

    @Override
    public Entity getEntity(String name) {
        return mEntities.get(name);
    }

    @Override
    public Record getRecord(String entity, RecordIdentifier.IDType identifier) {
        Entity found = mEntities.get(entity);
        // An unknown entity name gives null instead of throwing.
        return found == null ? null : found.getRecord(identifier);
    }

    public Collection getCollection(String name) {
        return mCollections.get(name);
    }

    /**
     * The record with this identifier in any entity, or null.
     */
    public Record findRecord(RecordIdentifier identifier) {
        // This scans every record of every entity and matches the full identifier with
        // RecordIdentifier.equals, unlike Entity.getRecord, which compares only the id part. The
        // first match wins.
        for (Entity entity : mEntities.values()) {
            for (Record record : entity.getRecords()) {
                if (record.getIdentifier().equals(identifier)) return record;
            }
        }
        return null;
    }

    private static File userDataFile() {
        return new File(FileStore.getPermanentFilesDir(), USER_DATA_FILE);
    }

    /**
     * Fills the user collections from the saved file; without one they stay empty.
     */
    public void loadUserData() {
        File file = userDataFile();
        // Without a file there is nothing to load, and mLoading is never raised.
        if (!file.exists()) return;
        // The flag is raised before any collection is filled, so a saveUserCollections call made
        // while records are being set skips writing.
        mLoading = true;
        try (InputStream in = new FileInputStream(file)) {
            JSONObject saved = new JSONObject(FileStore.readStream(in));
            for (Map.Entry<String, Collection> entry : mCollections.entrySet()) {
                JSONArray records = saved.optJSONArray(entry.getKey());
                // File entries with no collection, non-user collections, and collections missing
                // from the file are skipped. Skipped collections keep their current contents.
                if (records == null || !(entry.getValue() instanceof UserRecordCollection)) continue;
                UserRecordCollection collection = (UserRecordCollection) entry.getValue();
                List<Record> loaded = new ArrayList<>();
                for (int i = 0; i < records.length(); i++) {
                    Record record = Record.fromJson(collection.getEntity(), RecordIdentifier.Source.User, records.getJSONObject(i));
                    // Each record is also registered with its entity, which is where findRecord
                    // and RecordCreator look records up.
                    collection.getEntity().addRecord(record);
                    loaded.add(record);
                }
                // setAll runs only after the whole array has parsed. A JSONException partway
                // through leaves this collection unchanged, but records already added to the
                // entity and collections loaded earlier stay as they are.
                collection.setAll(loaded);
            }
        } catch (IOException | JSONException e) {
            // Read and parse errors are logged rather than thrown, so the caller continues with
            // whatever loaded.
            Logger.logException(e);
        } finally {
            // The finally block lowers the flag even after an error, so later changes are saved
            // again.
            mLoading = false;
        }
    }

    public void saveUserDataImmediately() {
        try {
            JSONObject saved = new JSONObject();
            for (Map.Entry<String, Collection> entry : mCollections.entrySet()) {
                if (!(entry.getValue() instanceof UserRecordCollection)) continue;
                JSONArray records = new JSONArray();
                // Each record becomes its toJson object, "_id" plus its Data attribute values,
                // under its collection's name. This is the same shape loadUserData reads.
                for (Record record : ((UserRecordCollection) entry.getValue()).getValues()) {
                    records.put(record.toJson());
                }
                saved.put(entry.getKey(), records);
            }
            // Every save rewrites the whole file, and write errors are only logged.
            FileStore.writeToFile(saved.toString(), userDataFile().getPath());
        } catch (IOException | JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Called on every change of a user collection; skipped while the saved data is being read.
     */
    public void saveUserCollections() {
        // mLoading is true only inside loadUserData, so at any other time every change saves
        // immediately.
        if (!mLoading) saveUserDataImmediately();
    }
}
