/*
 * Represents a time zone by its identifier string, resolving the TimeZone object lazily and
 * caching it. Instances come only from the creator. The string-primitive path accepts an
 * identifier only if it exactly matches one of TimeZone's available IDs. The parcel and JavaScript
 * paths take the identifier as given. The identifier round-trips as a string primitive, as a
 * single parcel string, and as the "identifier" property of a JavaScript "TimeZone" object.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptEnvironment;
import cynelia.com.occasio.javascript.JavaScriptUtils;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 *  A custom type representing a time zone.
 *
 *  Provides a primitive component of String,
 *    which is the time zone identifier,
 *    e.g. "Europe/Amsterdam" or "PST".
 */
public class TZone implements Type.Data<TZone, PrimitiveWrapper.String> {
  public static cynelia.com.occasio.io.types.Creator.Data<TZone> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<TZone>() {
    @Override
    public TZone createFromParcel(Parcel parcel) {
      return new TZone(parcel.readString());
    }

    @Override
    public TZone[] newArray(int size) {
      return new TZone[size];
    }

    @Override
    public TZone with(JavaScriptValue javaScriptValue) throws cynelia.com.occasio.io.types.Creator.InvalidPrimitive {
      try {
        // Reads the same "identifier" property that createJavaScriptValue writes; a missing
        // property or a value of the wrong kind becomes InvalidPrimitive.
        String identifier = JavaScriptUtils.getString(javaScriptValue, "identifier");
        if (identifier == null) throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
        return new TZone(identifier);
      } catch (ClassCastException exception) {
        throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
      }
    }

    @Override
    public TZone withPrimitive(PrimitiveWrapper primitiveWrapper) throws IncorrectPrimitiveType, CorruptPrimitive {
      if (!(primitiveWrapper instanceof PrimitiveWrapper.String)) throw new IncorrectPrimitiveType();

      PrimitiveWrapper.String timezone = (PrimitiveWrapper.String) primitiveWrapper;
      TimeZone v = TimeZone.getTimeZone(timezone.getValue());
      // The identifier must appear verbatim in the available ID list; for example,
      // "Europe/Amsterdam" passes, but "europe/amsterdam" fails because the match is a
      // case-sensitive equals.
      if (v == null || !TZone.isAvailableIdentifier(timezone.getValue())) {  //  Invalid
        throw new CorruptPrimitive();
      }
      else {
        return new TZone(timezone.getValue());
      }
    }
  };

  //region class methods
  private static boolean isAvailableIdentifier(String identifier) {
    // A linear scan over every available ID, skipping null entries, with an exact case-sensitive
    // string match.
    String[] available = TimeZone.getAvailableIDs();
    for (String ide: available) {
      if (ide == null) continue;
      if (ide.equals(identifier)) return true;
    }
    return false;
  }
  //endregion

  //region instance members
  private final String identifier;
  /**
   * Filled on the first call to getTimeZone; it is not parceled or compared.
   */
  private TimeZone timeZone;
  //endregion

  //region creation
  private TZone(String identifier) {
    this.identifier = identifier;
  }
  //endregion

  //region abstract overrides
  @Override
  public PrimitiveWrapper.String getPrimitiveWrapper() {
    return new PrimitiveWrapper.String(identifier);
  }

  @Override
  public JavaScriptValue createJavaScriptValue() {
    Map<String, JavaScriptValue> map = new HashMap<>();
    map.put("identifier", JavaScriptValueFactory.create(identifier));
    return JavaScriptEnvironment.getInstance().createValue("TimeZone", map);
  }
  //endregion

  //region overrides
  @Override
  public int describeContents() {
    return TypeCodes.typeCode(this);
  }
  //endregion

  //region getters + setters
  public TimeZone getTimeZone() {
    if (timeZone == null) timeZone = TimeZone.getTimeZone(identifier);
    return timeZone;
  }
  //endregion

  //region equality
  @Override
  public boolean equals(Object other) {
    return other instanceof TZone && isEqualTo((TZone) other);
  }

  @Override
  public int hashCode() {
    // Hashes the identifier alone, to agree with isEqualTo.
    return identifier == null ? 0 : identifier.hashCode();
  }

  @Override
  public boolean isEqualTo(TZone other) {
    // Compares identifiers with equals, called on the other instance's identifier.
    return other != null && other.identifier.equals(identifier);
  }
  //endregion

  //region parceling
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(identifier);
  }
  //endregion
}
