/*
 * Identifies a record by an ID, either an integer or a UUID, paired with a Source telling whether
 * the record is global or user-created. IDType's companion parses IDs from JavaScript values, JSON
 * and strings, trying an integer first and falling back to a lowercased UUID. For parceling,
 * writeToParcel stores the IDType and then the Source ordinal, and the secondary constructor reads
 * them back in that same order. Equality and hashing combine both parts, so the same ID under
 * different sources gives distinct keys.
 */
package cynelia.com.occasio.scream.schema

import android.os.Parcel
import android.os.Parcelable
import cynelia.com.occasio.javascript.JavaScriptValue
import cynelia.com.occasio.javascript.JavaScriptValueFactory
import java.util.Locale
import java.util.Objects
import java.util.UUID
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RecordIdentifier(val identifier: IDType, val source: Source) : Parcelable {

	/**
	 * Reads fields in the order writeToParcel writes them; the ordinal lookup ties stored parcels
	 * to the declared order of the Source constants.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readParcelable<IDType>(IDType::class.java.classLoader)!!,
		Source.values()[parcel.readInt()]) {
	}

	sealed class IDType : Parcelable {

		abstract val javaScriptValue: JavaScriptValue
		abstract val unwrapped: Any

		@Parcelize
		data class Numeric(val id: Int) : IDType() {

			override val javaScriptValue: JavaScriptValue
				get() = JavaScriptValueFactory.create(id)

			override val unwrapped: Any
				get() = id

			/**
			 * Hash is the int itself, consistent with data-class equality on id.
			 */
			override fun hashCode() = id

			override fun toString() = id.toString()
		}

		@Parcelize
		data class Uuid(val uuid: UUID) : IDType() {

			override val javaScriptValue: JavaScriptValue
				get() = JavaScriptValueFactory.create(uuid.toString())

			override val unwrapped: Any
				get() = uuid.toString()

			override fun hashCode() = uuid.hashCode()

			override fun toString() = uuid.toString()
		}

		companion object {

		    @JvmStatic
		    fun fromJavaScriptValue(javaScriptValue: JavaScriptValue): IDType {
		        return when {
		            // toInt() truncates fractional numbers, so 3.7 becomes Numeric(3).
		            javaScriptValue.isNumber -> Numeric(javaScriptValue.asNumber()!!.toInt())
                    // Lowercasing makes mixed-case text parse to equal Uuid values; text not in
                    // UUID form makes UUID.fromString throw.
                    javaScriptValue.isString -> Uuid(UUID.fromString(javaScriptValue.asString()?.lowercase(Locale.ROOT)))
                    else -> throw IllegalArgumentException("Unsupported JavaScript Value")
		        }
			}

			@JvmStatic
			fun fromJson(json: JSONObject): IDType {
				return fromJsonWithKey(json, "_id")
			}

			@JvmStatic
			fun fromJsonWithKey(json: JSONObject, key: String): IDType {
				// getInt also coerces numeric strings such as "42" to Numeric(42), so only
				// non-numeric values reach the UUID branch; a missing key throws from getString
				// there.
				return try {
					Numeric(json.getInt(key))
				} catch (exception: JSONException) {
					Uuid(UUID.fromString(json.getString(key).lowercase(Locale.ROOT)))
				}
			}

			@JvmStatic
			fun fromString(idType: String): IDType {
				return try {
					// Any text toInt rejects, including "12.0", is tried as a UUID.
					Numeric(idType.toInt())
				} catch (exception: NumberFormatException) {
					Uuid(UUID.fromString(idType.lowercase(Locale.ROOT)))
				}
			}

			@JvmStatic
			fun identifierArrayFromJson(jsonArray: JSONArray): ArrayList<IDType> {
				val result = arrayListOf<IDType>()

				for (i in 0 until jsonArray.length()) {

					try {
						result.add(Numeric(jsonArray.getInt(i)))
					} catch (exception: JSONException) {
						result.add(Uuid(UUID.fromString(jsonArray.getString(i).lowercase(Locale.ROOT))))
					}
				}

				return result
			}
		}
	}

	/**
	 * Constant order matters because parcels store the ordinal.
	 */
	enum class Source {
		Global, User;

		companion object {
			/**
			 * Matching ignores case; unknown text yields null rather than throwing.
			 */
			@JvmStatic
			fun fromString(type: String): Source? = when (type.lowercase(Locale.ROOT)) {
				"user" -> User
				"global" -> Global
				else -> null
			}
		}
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeParcelable(identifier, flags)
		parcel.writeInt(source.ordinal)
	}

	override fun describeContents() = 0

	override fun hashCode() = Objects.hash(identifier, source)

	override fun equals(other: Any?): Boolean =
		other is RecordIdentifier
			&& identifier == other.identifier
			&& source == other.source

	override fun toString(): String = "id: $identifier, source: $source"

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<RecordIdentifier> = object : Parcelable.Creator<RecordIdentifier> {

			override fun createFromParcel(parcel: Parcel): RecordIdentifier {
				return RecordIdentifier(parcel)
			}

			override fun newArray(size: Int): Array<RecordIdentifier?> {
				return arrayOfNulls(size)
			}
		}
	}

	val isUserCreation get() = when (source) {
		Source.Global -> false
		Source.User -> true
	}

	val sourceAsString get() = when (source) {
		Source.Global -> "global"
		Source.User -> "user"
	}

	/** Identifier prefixed with "g" for global or "u" for user data */
	val description get() = StringBuilder().apply {
		// A global Numeric(42) gives "g42"; the identifier is appended through its toString.
		append(when (source) {
			Source.Global -> "g"
			Source.User -> "u"
		})
		append(identifier)
	}.toString()

}
