/*
 * Describes a named schema attribute whose type name is resolved to a data creator through
 * TypeRegistry, and lets the attribute travel in an Android Parcel. The JSON constructor reads the
 * "type" key and fails if no creator is registered for it. A parcel carries only the two strings,
 * and createFromParcel rebuilds the attribute through the name-based constructor, which looks the
 * creator up again on arrival.
 */
package cynelia.com.occasio.scream.schema;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeRegistry;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class Attribute<T extends Type.Data> implements Parcelable
{
	private final String mAttributeName;
	private final String mTypeName;
	private final cynelia.com.occasio.io.types.Creator.Data<T> mDataType;

	public Attribute(String attributeName, JSONObject json)
	{
		try
		{
			mAttributeName = attributeName;
			if(json==null)throw new JSONException("null json");
			mTypeName = json.getString("type");
			mDataType = TypeRegistry.dataFor(mTypeName);
			if(mDataType==null)throw new JSONException("Type not found: "+mTypeName);
		}
		catch(Throwable e)
		{
			// Rethrows the JSONException as it is, without wrapping it, even though the
			// constructor declares no checked exception.
			throw sneakyThrow(e);
		}
	}

	public Attribute(String name, String mTypeName)
	{
		mAttributeName = name;
		this.mTypeName = mTypeName;
		// Unlike the JSON constructor, an unknown type name here leaves mDataType null instead of
		// failing.
		mDataType = TypeRegistry.dataFor(mTypeName);
	}

	public cynelia.com.occasio.io.types.Creator.Data<T> getDataType()
	{
		return mDataType;
	}

	public String getName()
	{
		return mAttributeName;
	}

	public String getTypeName()
	{
		return mTypeName;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The creator itself is not written. The write order, name then type, must match the read
		// order in createFromParcel.
		dest.writeString(mAttributeName);
		dest.writeString(mTypeName);
	}

	// Rethrows the given exception unchanged without declaring it
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable e) throws E
	{
		throw (E) e;
	}

	public static final Creator<Attribute> CREATOR = new Creator<Attribute>()
	{
		@Override
		public Attribute createFromParcel(Parcel in)
		{
			String attributeName = in.readString();
			String typeName = in.readString();
			return new Attribute<>(attributeName, typeName);
		}

		@Override
		public Attribute[] newArray(int size)
		{
			return new Attribute[size];
		}
	};
}
