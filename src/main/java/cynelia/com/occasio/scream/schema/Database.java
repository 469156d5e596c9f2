package cynelia.com.occasio.scream.schema;

/**
 * Looks up the schema's entities and their records by name and id.
 */
public interface Database {
    Entity getEntity(String name);

    Record getRecord(String entity, RecordIdentifier.IDType identifier);
}
