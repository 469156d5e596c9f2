/*
 * Represents an instant as a long millisecond count, with a Date built lazily from it and cached.
 * It is created from a parcel long, a JavaScript date value or an ISO date string. It converts
 * back to an ISO string primitive or a JavaScript date. Equality, hashing and all comparisons
 * depend only on the millisecond count.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.utils.IsoDateFormatter;

import java.text.ParseException;
import java.util.Date;

/**
 *  A type to represent a millisecond-precise point in time
 */
public class TStamp implements Type.Comparable<TStamp, PrimitiveWrapper.String> {
  public static cynelia.com.occasio.io.types.Creator.Data<TStamp> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<TStamp>() {
    @Override
    public TStamp createFromParcel(Parcel parcel) {
      return new TStamp(parcel.readLong());
    }

    @Override
    public TStamp[] newArray(int size) {
      return new TStamp[size];
    }

    @Override
    public TStamp with(JavaScriptValue javaScriptValue) throws cynelia.com.occasio.io.types.Creator.InvalidPrimitive {
      try {
        // A non-date value may throw ClassCastException from asDate; that case and a null date
        // both become InvalidPrimitive.
        Date date = javaScriptValue.asDate();
        if (date == null) throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
        return new TStamp(date);
      } catch (ClassCastException exception) {
        throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
      }
    }

    @Override
    public TStamp withPrimitive(PrimitiveWrapper primitiveWrapper) throws IncorrectPrimitiveType, CorruptPrimitive {
      if (!(primitiveWrapper instanceof PrimitiveWrapper.String)) throw new IncorrectPrimitiveType();
      try {
        // Parsing goes through the shared IsoDateFormatter instance, and its ParseException
        // becomes CorruptPrimitive.
        Date date = IsoDateFormatter.getInstance().parse((String) primitiveWrapper.getValue());
        return new TStamp(date);
      } catch (ParseException exception) {
        throw new CorruptPrimitive();
      }
    }
  };

  //region instance members
  private final long millis;
  /**
   * Cache for getDate: it is set by the Date constructor or filled on first use, and it is not
   * part of equality or parceling.
   */
  private Date date;
  //endregion

  //region creation
  public TStamp(long millis) {
    this.millis = millis;
  }

  /**
   * The date must be non-null, because getTime is called on it; the given Date object itself is
   * kept as the cache.
   */
  public TStamp(Date date) {
    this.millis = date.getTime();
    this.date = date;
  }
  //endregion

  //region overrides
  @Override
  public PrimitiveWrapper.String getPrimitiveWrapper() {
    // Formats through getDate, so a cached Date is reused and a long-built instance creates its
    // Date only once.
    return new PrimitiveWrapper.String(IsoDateFormatter.getInstance().formatDate(getDate()));
  }

  @Override
  public JavaScriptValue createJavaScriptValue() {
    return JavaScriptValueFactory.create(getDate());
  }

  @Override
  public int describeContents() {
    return TypeCodes.typeCode(this);
  }
  //endregion

  //region getters + setters
  public long getMillis() {
    return millis;
  }

  private Date getDate() {
    if (date == null) date = new Date(millis);
    return date;
  }
  //endregion

  //region equality
  @Override
  public boolean equals(Object other) {
    return other instanceof TStamp && isEqualTo((TStamp) other);
  }

  @Override
  public int hashCode() {
    // Folds the high 32 bits into the low 32, matching isEqualTo, which also uses only millis. For
    // example, millis = 2^32 + 5 hashes to 1 ^ 5 = 4.
    return (int) (millis ^ (millis >>> 32));
  }

  @Override
  public boolean isEqualTo(TStamp other) {
    return other != null && other.millis == millis;
  }
  //endregion

  //region comparisons
  @Override
  public boolean isGreaterThanOrEqualTo(TStamp other) {
    // The comparison methods dereference other, so it must be non-null.
    return millis == other.millis || millis > other.millis;
  }

  @Override
  public boolean isLessThanOrEqualTo(TStamp other) {
    return millis == other.millis || millis < other.millis;
  }

  @Override
  public boolean isLessThan(TStamp other) {
    return millis < other.millis;
  }

  @Override
  public boolean isGreaterThan(TStamp other) {
    return millis > other.millis;
  }
  //endregion

  //region parceling
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A single long, read back by createFromParcel.
    parcel.writeLong(millis);
  }
  //endregion
}
