/*
 * Holds a named collection of values whose members are looked up by key. Equality compares the key
 * sets and then each value through its own isEqualTo. subscript serves member access by key, and
 * createJavaScriptValue converts each member recursively into a JavaScript object. The map is
 * parcelled through ParcelHelper in the same form CREATOR reads back.
 */
package cynelia.com.occasio.io.types.any;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.update_notifications.IUpdatables;

import parcels.ParcelHelper;

import java.util.HashMap;
import java.util.Map;

public class Struct implements Type.Member<Struct> {

	public static final Parcelable.Creator<Struct> CREATOR = new cynelia.com.occasio.io.types.Creator<Struct>() {
		@Override
		public Struct createFromParcel(Parcel in) {
			return new Struct(ParcelHelper.readParcelableMap(in, Type.Any.class));
		}

		@Override
		public Struct[] newArray(int size) {
			return new Struct[size];
		}
	};

	private final Map<String, Type.Any> members;

	public Struct(Map<String, Type.Any> members) {
		this.members = members;
	}

	public boolean isEqualTo(Struct other) {
		if (other == null) {
			return false;
		}

		// Key sets must match exactly before values are checked, so {a:1} and {a:1, b:2} differ
		// even though every shared key agrees.
		if (!members.keySet().equals(other.getMembers().keySet())) {
			return false;
		}

		for (String key : members.keySet()) {
			Type.Any a = members.get(key);
			Type.Any b = other.members.get(key);
			// Per key, two null values count as equal, a null against a value does not, and
			// otherwise the member's own isEqualTo decides.
			if (a == null && b == null) {
				// ok
			} else if (a == null || b == null) {
				return false;
			} else if (!a.isEqualTo(b)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the backing map itself, so changes made through it alter this struct.
	 */
	public Map<String, Type.Any> getMembers() {
		return members;
	}

	@Override
	public JavaScriptValue createJavaScriptValue() {
		HashMap<String, JavaScriptValue> properties = new HashMap<>();

		if (members != null) {
			for (Map.Entry<String, Type.Any> propertyMember : members.entrySet()) {
				String key = propertyMember.getKey();

				JavaScriptValue value;
				if (propertyMember.getValue() != null) {
					value = propertyMember.getValue().createJavaScriptValue();
				} else {
					value = JavaScriptValueFactory.create();
				}

				// Entries with a null key are left out of the result.
				if (key != null) {
					properties.put(key, value);
				}
			}
		}

		return JavaScriptValueFactory.create(properties);
	}

	@Override
	public int describeContents() {
		return TypeCodes.typeCode(this);
	}

	@Override
	public Type.Any subscript(String path, IUpdatables updatables) {
		// Used for struct subscripting (myStruct.myKey);

		return (members == null) ? null : members.get(path);
	}

	@Override
	public String toString() {
		return (members == null) ? "value is null" : members.toString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		ParcelHelper.writeParcelableMap(out, members);
	}
}
