/*
 * Holds an ordered list of records of one entity that users edit. Each mutator that changes the
 * list calls changed(), which first has the application schema save user collections and then
 * notifies the UpdateManager, so listeners see saved state. A definition stores only the entity
 * name; construct starts with an empty list and fails if the database lacks that entity.
 */
package cynelia.com.occasio.scream.schema.collections;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.scream.nodes.UpdatingType;
import cynelia.com.occasio.scream.schema.Database;
import cynelia.com.occasio.scream.schema.Entity;
import cynelia.com.occasio.scream.schema.Record;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.update_notifications.UpdateManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import parcels.ParcelHelper;

/// A record collection the user can edit; every change is saved and announced to listeners
public class UserRecordCollection extends StaticCollection<UserRecordCollection, Record> implements Collection.RecordCollection<UserRecordCollection>, UserEditableCollection, UpdatingType {
	private static final String TAG = "UserRecordCollection";

	private final UpdateManager mUpdateManager = new UpdateManager();
	private final Entity mEntity;

	public static final Parcelable.Creator<UserRecordCollection> CREATOR = new Parcelable.Creator<UserRecordCollection>() {
		@Override
		public UserRecordCollection createFromParcel(Parcel in) {
			Entity entity = ParcelHelper.readParcelable(in, Entity.class);
			List<Record> values = in.createTypedArrayList(Record.CREATOR);
			return new UserRecordCollection(entity, values);
		}

		@Override
		public UserRecordCollection[] newArray(int size) {
			return new UserRecordCollection[size];
		}
	};

	private UserRecordCollection(Entity entity, java.util.Collection<Record> members) {
		super(members);
		this.mEntity = entity;
	}

	/**
	 * The base constructor leaves an empty growable list; a null entity is thrown as an unchecked
	 * JSONException.
	 */
	private UserRecordCollection(String entityName, Database database) {
		try {
			mEntity = database.getEntity(entityName);

			if(mEntity == null) {
				throw new JSONException("Entity name missing, invalid or no such entity exists: " + entityName);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	private void changed() {
		saveCollection();
		mUpdateManager.notifyUpdate();
	}

	private void saveCollection() {
		// Saves through the application-wide schema, not this object.
		BaseOccasioApplication.getSchema().saveUserCollections();
	}

	@Override
	public Entity getEntity() {
		return mEntity;
	}

	@Override
	public UpdateManager getUpdateManager() {
		return mUpdateManager;
	}

	@Override
	public boolean setAll(java.util.Collection<Record> newMembers) {
		boolean changed = super.setAll(newMembers);

		if(changed) {
			changed();
		}

		return changed;
	}

	@Override
	public boolean addAll(java.util.Collection<Record> newRecords) {
		// Reports a change whenever anything was appended, so an empty input neither saves nor
		// notifies.
		boolean changed = super.addAll(newRecords);

		if(changed) {
			changed();
		}

		return changed;
	}

	@Override
	public void move(int fromIndex, int toIndex) {
		// Edits a copy and hands it to setAll for a single save and notify; [A,B,C] with move(0,2)
		// becomes [B,C,A], while moving to the same index leaves equal content and triggers
		// nothing.
		List<Record> all = getValues();
		Record op = all.remove(fromIndex);
		all.add(toIndex, op);
		setAll(all);
	}

	@Override
	public Record remove(int index) {
		// An out-of-range index throws before any save; a removed null element also skips it.
		Record record = super.remove(index);

		if(record != null) {
			changed();
		}

		return record;
	}

	@Override
	public StaticCollection<UserRecordCollection, Record> staticValues(IUpdatables updatableItems) {
		// Registers itself so callers can follow edits made after the snapshot.
		updatableItems.add(this);
		return super.staticValues(updatableItems);
	}

	/// Parcelable
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		ParcelHelper.writeParcelable(parcel, flags, mEntity);
		parcel.writeTypedList(mValues);
	}

	@SuppressWarnings("WeakerAccess")
	public static class Definition implements Collection.RecordCollection.Definition<UserRecordCollection> {
		private final String entityName;

		public Definition(JSONObject jsonObject) {
			// optString does not throw for a missing key, so a bad definition fails only at
			// construction, through the entity lookup.
			entityName = jsonObject.optString("entity");
		}

		@SuppressWarnings("UnusedParameters")
		@Override
		public UserRecordCollection construct(String name, Database database, JSONObject collectionSpec) {
			return new UserRecordCollection(entityName, database);
		}
	}
}
