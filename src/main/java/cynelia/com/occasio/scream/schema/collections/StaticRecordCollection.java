/*
 * A fixed set of records of one entity, built from the "members" IDs in its data and looked up in
 * the database at construction. It notifies its UpdateManager when setAll changes the contents. It
 * adds itself to the updatable set whenever a static snapshot is requested. Parceling writes the
 * entity and then the records, and CREATOR reads them back in that order.
 */
package cynelia.com.occasio.scream.schema.collections;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cynelia.com.occasio.scream.nodes.UpdatingType;
import cynelia.com.occasio.scream.schema.Database;
import cynelia.com.occasio.scream.schema.Entity;
import cynelia.com.occasio.scream.schema.Record;
import cynelia.com.occasio.scream.schema.RecordIdentifier;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.update_notifications.UpdateManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import parcels.ParcelHelper;

public class StaticRecordCollection extends StaticCollection<StaticRecordCollection, Record> implements UpdatingType, Collection.RecordCollection<StaticRecordCollection> {
	private static final String TAG = "StaticRecordCollection";
	public static final String TYPE = "SCollection";

	public static final Parcelable.Creator<StaticRecordCollection> CREATOR = new Parcelable.Creator<StaticRecordCollection>() {
		@Override
		public StaticRecordCollection createFromParcel(Parcel in) {
			Entity entity = ParcelHelper.readParcelable(in, Entity.class);
			List<Record> values = in.createTypedArrayList(Record.CREATOR);
			return new StaticRecordCollection(entity, values);
		}

		@Override
		public StaticRecordCollection[] newArray(int size) {
			return new StaticRecordCollection[size];
		}
	};
	
	@Override
	public boolean setAll(java.util.Collection<Record> newMembers) {
		// Only a real change notifies; the same records in the same order do nothing.
		boolean changed = super.setAll(newMembers);
		
		if(changed) {
			mUpdateManager.notifyUpdate();
		}
		
		return changed;
	}
	
	private final UpdateManager mUpdateManager = new UpdateManager();
	private final Entity mEntity;
	
	/// Constructor
	public StaticRecordCollection(Entity entity, java.util.Collection<Record> members) {
		super(members);
		this.mEntity = entity;
	}
	
	/**
	 * Starts empty, using the base class's growable list.
	 */
	public StaticRecordCollection(Entity entity) {
		this.mEntity = entity;
	}

	/// Data Access
	@Override
	public Entity getEntity() {
		return mEntity;
	}
	
	/// Updating Type
	@Override
	public UpdateManager getUpdateManager() {
		return mUpdateManager;
	}
	
	/// Overrides
	@Override
	public StaticCollection<StaticRecordCollection, Record> staticValues(IUpdatables updatableItems) {
		// Registers before returning itself, so whoever gathers updatableItems can follow this
		// collection's later changes.
		updatableItems.add(this);
		return super.staticValues(updatableItems);
	}
	
    /// Parcelable
 	@Override
 	public void writeToParcel(Parcel parcel, int flags) {
 		// Order must match createFromParcel: entity first, then the typed record list.
 		ParcelHelper.writeParcelable(parcel, flags, mEntity);
 		parcel.writeTypedList(mValues);
 	}

	@SuppressWarnings("WeakerAccess")
	public static class Definition implements Collection.RecordCollection.Definition<StaticRecordCollection> {
		private final String entityName;
		
		public Definition(JSONObject jsonObject) throws JSONException {
			try {
				// Read eagerly, so a definition without an "entity" key fails while definitions
				// load rather than at construction.
				entityName = jsonObject.getString("entity");
			}
			catch(Exception e) {
				throw new JSONException("Entity name missing or invalid");
			}
		}
		
		private java.util.Collection<Record> getRecords(JSONObject staticCollectionSpec, Database database, String entityName) throws JSONException {
			// Members keep the JSON array's order; IDs with no record are logged and skipped, so
			// IDs for records 1, 2 and 3 with 2 absent give a collection of 1 and 3.
			ArrayList<RecordIdentifier.IDType> memberIdentifiers = RecordIdentifier.IDType.identifierArrayFromJson(staticCollectionSpec.getJSONArray("members"));
			List<Record> memberRecords = new ArrayList<Record>();
			
			for(RecordIdentifier.IDType identifier : memberIdentifiers) {
				Record record = database.getRecord(entityName, identifier);
				
				if(record != null) {
					memberRecords.add(record);
				}
				else {
					Log.v(TAG, String.format("WARNING! Can't find %s with ID %s in static member collection", entityName, identifier.toString()));
				}
			}
			
			return memberRecords;
		}
		
		@Override
		public StaticRecordCollection construct(String name, Database database, JSONObject collectionSpec) {
			try {
				// Static collections need data: a missing data entry for this name fails here, and
				// an entity absent from the database fails below; both leave through sneakyThrow
				// unchanged.
				if(collectionSpec == null) {
					throw new JSONException("Needs data to construct Static Record Collection: " + entityName + " with collection name: " + name);
				}

				Entity entity = database.getEntity(entityName);

				if(entity == null) {
					throw new JSONException("No such entity exists: " + entityName);
				}
				else {
					java.util.Collection<Record> members = getRecords(collectionSpec, database, entityName);
					return new StaticRecordCollection(entity, members);
				}
			} catch (Throwable e) {
				throw sneakyThrow(e);
			}
		}

		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
			throw (T) t;
		}
	}
}
