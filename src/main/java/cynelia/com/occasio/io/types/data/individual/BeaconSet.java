/*
 * Describes a set of beacons as a uuid plus major and minor numbers, where a null uuid or a -1
 * number acts as a wildcard. It can be built from a JavaScript object, from a JSON string
 * primitive or from a Parcel. matches tests a scanned Beacon against all three parts. It has no
 * primitive form of its own, since getPrimitiveWrapper returns a Void wrapper, and it converts
 * back to JavaScript as a "Beacon" value.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;
import android.text.TextUtils;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptEnvironment;
import cynelia.com.occasio.javascript.JavaScriptUtils;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.region.beacon.manager.Beacon;

import beacon.region.matching.BeaconMatcher;

import java.util.HashMap;
import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconSet implements Type.Data<BeaconSet, PrimitiveWrapper.Void>, BeaconMatcher {

	public static cynelia.com.occasio.io.types.Creator.Data<BeaconSet> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<BeaconSet>() {
		@Override
		public BeaconSet createFromParcel(Parcel in) {
			// Reads uuid, major and minor in the order writeToParcel writes them.
			return new BeaconSet(in.readString(), in.readInt(), in.readInt());
		}

		@Override
		public BeaconSet[] newArray(int size) {
			return new BeaconSet[size];
		}

		private static Integer parseMajor(JavaScriptValue value) {
			return value.asNumber().intValue();
		}

		private static Integer parseMinor(JavaScriptValue value) {
			return value.asNumber().intValue();
		}

		@Override
		public BeaconSet with(JavaScriptValue value) throws cynelia.com.occasio.io.types.Creator.InvalidPrimitive {
			// Only the "ibeacon" type is accepted; any other value falls through to
			// InvalidPrimitive.
			String beaconType = JavaScriptUtils.getString(value, "beaconType");
			switch (beaconType) {
				case "ibeacon":
					String uuidString = JavaScriptUtils.getString(value, "uuid");
					// -1 is passed as the default for major and minor, which matching treats as a
					// wildcard.
					int major = (Integer) JavaScriptUtils.getProperty(value, "major", -1, majorValue -> parseMajor(majorValue));
					int minor = (Integer) JavaScriptUtils.getProperty(value, "minor", -1, minorValue -> parseMinor(minorValue));
					return new BeaconSet(uuidString, major, minor);
			}
			throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
		}

		// @SneakyThrows lets the checked primitive exceptions escape without a throws clause.
		@Override
		@SneakyThrows
		public BeaconSet withPrimitive(PrimitiveWrapper primitive) {
			if (primitive instanceof PrimitiveWrapper.String) {
				JSONObject json;
				try {
					// Text that is not a JSON object is reported as IncorrectPrimitiveType, the
					// same as a non-string primitive.
					json = new JSONObject(((PrimitiveWrapper.String) primitive).getValue());
				} catch (JSONException e) {
					e.printStackTrace();
					throw new IncorrectPrimitiveType();
				}
				// The JSON form names the kind under "type", unlike the JavaScript form's
				// "beaconType"; any kind but "ibeacon" ends in IncorrectPrimitiveType.
				String beaconType = json.optString("type");
				switch (beaconType) {
					case "ibeacon":
						String uuidString = json.optString("uuid");
						// A uuid is required in this form; an empty or absent one gives
						// CorruptPrimitive. A missing major or minor becomes -1, so
						// {"type":"ibeacon","uuid":U,"major":3} matches every minor of major 3.
						if (!TextUtils.isEmpty(uuidString)) {
							int major = json.optInt("major", -1);
							int minor = json.optInt("minor", -1);
							return new BeaconSet(uuidString, major, minor);
						}
						throw new CorruptPrimitive();
				}
			}
			throw new IncorrectPrimitiveType();
		}

	};

	//-1 for all.
	//other is matched.

	private final String uuid;
	private final int major;
	private final int minor;

	public BeaconSet(String uuid, int major, int minor) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
	}

	@Override
	public UUID toUuid() {
		return UUID.fromString(uuid);
	}

	private boolean matchesUuid(String otherUuid) {
		// Null means any uuid. Otherwise it needs a case-insensitive string match.
		return uuid == null || uuid.equalsIgnoreCase(otherUuid);
	}

	private boolean matchesMajor(int otherMajor) {
		return major == -1 || major == otherMajor;
	}

	private boolean matchesMinor(int otherMinor) {
		return minor == -1 || minor == otherMinor;
	}

	@Override
	public boolean matches(Beacon beacon) {
		// All three parts must match, e.g. a set (U, 5, -1) matches beacons U/5/0 and U/5/9 but
		// not U/6/0.
		return matchesUuid(beacon.getUuid()) && matchesMajor(beacon.getMajor()) && matchesMinor(beacon.getMinor());
	}

	@Override
	public JavaScriptValue createJavaScriptValue() {
		HashMap<String, JavaScriptValue> properties = new HashMap<>();
		properties.put("beaconType", JavaScriptValueFactory.create("ibeacon"));
		if (uuid != null) {
			// The uuid is upper-cased for JavaScript and left out when null; major and minor are
			// always set, -1 included.
			properties.put("uuid", JavaScriptValueFactory.create(uuid.toString().toUpperCase()));
		}
		properties.put("major", JavaScriptValueFactory.create(major));
		properties.put("minor", JavaScriptValueFactory.create(minor));
		return JavaScriptEnvironment.getInstance().createValue("Beacon", properties);
	}

	@Override
	public int describeContents() {
		return TypeCodes.typeCode(this);
	}

	@Override
	public PrimitiveWrapper.Void getPrimitiveWrapper() {
		return new PrimitiveWrapper.Void();
	}

	@Override
	public boolean equals(Object other) {

		//noinspection unchecked
		return other instanceof BeaconSet && isEqualTo((BeaconSet) other);
	}

	@Override
	public boolean isEqualTo(BeaconSet other) {
		return other != null && matchesUuid(other.uuid) && matchesMajor(other.major) && matchesMinor(other.minor);
	}

	@Override
	public String toString() {
		// Wildcards print as *, e.g. a set (U, 5, -1) prints "BeaconSet: U 5 *".
		return "BeaconSet: " + uuid + " " + (major == -1 ? "*" : major) + " " + (minor == -1 ? "*" : minor);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Written as UUID.toString, which is lowercase and canonical. Order must match CREATOR:
		// uuid, major, minor. A null (wildcard) uuid is written as null.
		out.writeString(uuid == null ? null : toUuid().toString());
		out.writeInt(major);
		out.writeInt(minor);
	}

}
