/*
 * A plain static collection produced by casting: its Castable turns any collection into a snapshot
 * of its current values, and the values are parceled as a list through ParcelHelper.
 */
package cynelia.com.occasio.scream.schema.collections;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cynelia.com.occasio.io.types.Creator.Castable;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import java.util.List;

import parcels.ParcelHelper;

public class StaticDefinedCollection<AnyType extends Type.Any<AnyType>> extends StaticCollection<StaticDefinedCollection<AnyType>, AnyType> {

	public final static Parcelable.Creator<StaticDefinedCollection<?>> CREATOR = new Parcelable.Creator<StaticDefinedCollection<?>>() {

		@Override
		public StaticDefinedCollection<?> createFromParcel(Parcel source) {
			// Reads elements as Type.Any, matching the list writeToParcel writes.
			return new StaticDefinedCollection<>(ParcelHelper.readList(source, Type.Any.class));
		}

		@Override
		public StaticDefinedCollection[] newArray(int size) {
			return new StaticDefinedCollection[size];
		}
	};

	public StaticDefinedCollection(java.util.Collection<AnyType> collection) {
		super(collection);
	}
	
	/// Parcelable
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		ParcelHelper.writeList(parcel, mValues);
	}
	
	/// Construction
	public static <AnyType extends Type.Any<AnyType>> Castable<StaticDefinedCollection<AnyType>> constructor() {
		return new Castable<StaticDefinedCollection<AnyType>>() {
			@SuppressWarnings("unchecked")
			private StaticDefinedCollection<AnyType> withCastedType(
				Collection<?, AnyType> collection, final VariableScope scope, final IUpdatables updatableItems
			) {
				Log.v("StaticDefinedCollection", "collection.staticValues");
				// staticValues lets record collections add themselves to updatableItems; the
				// values are then copied into a new collection, so later changes to the source do
				// not show in the result.
				StaticCollection<?, AnyType> staticCollection = collection.staticValues(updatableItems);
				List<AnyType> values = staticCollection.getValues();

				// Construct a static copy of the values
				return new StaticDefinedCollection<AnyType>(values);
			}

			@SuppressWarnings("unchecked")
			@Override
			public StaticDefinedCollection<AnyType> cast(Type.Any other, VariableScope scope, IUpdatables updatableItems) {
				// The element type is not checked, and a non-Collection argument fails with
				// ClassCastException. A null value (an unset variable) stays null.
				if (other == null) return null;
				// An existing StaticDefinedCollection is returned as is, not copied, so the result
				// may be the argument itself.
				return other instanceof StaticDefinedCollection ? (StaticDefinedCollection) other : withCastedType((Collection<?, AnyType>) other, scope, updatableItems);
			}
		};
	}
}
