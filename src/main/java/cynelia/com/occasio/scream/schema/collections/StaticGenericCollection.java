/*
 * A static collection of values of one Type.Any kind, built from varargs or a collection, and
 * parceled as a list through ParcelHelper that CREATOR reads back as Type.Any elements.
 */
package cynelia.com.occasio.scream.schema.collections;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.Type;

import parcels.ParcelHelper;

public class StaticGenericCollection<T extends Type.Any<T>> extends StaticCollection<StaticGenericCollection<T>, T> {
	private static final String TAG = "StaticGenericCollection";

	/// Constructor
	public StaticGenericCollection(T... members) {
		super(members);
	}

	public StaticGenericCollection(java.util.Collection<T> members) {
		super(members);
	}
	
	/// Parcelable
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		ParcelHelper.writeList(parcel, mValues);
	}
	
	/// Construction
	public final static Parcelable.Creator<StaticGenericCollection<?>> CREATOR = new Parcelable.Creator<StaticGenericCollection<?>>() {
		@SuppressWarnings("unchecked")
		@Override
		public StaticGenericCollection<?> createFromParcel(Parcel source) {
			// The diamond infers the element type from the raw list read back, hence the unchecked
			// suppression.
			return new StaticGenericCollection<>(ParcelHelper.readList(source, Type.Any.class));
		}

		@Override
		public StaticGenericCollection[] newArray(int size) {
			return new StaticGenericCollection[size];
		}
	};
}
