/*
 * Holds an instant as epoch milliseconds and serves both as a comparable SDK value and as a step
 * type for the scheduler. Text is parsed and formatted through IsoDateFormatter, JavaScript values
 * must be dates, and parcels carry the raw long. Stepping goes through a Calendar in the device's
 * default time zone, so add, plus and snapTo move by local calendar units, while comparison,
 * equality and hashing use only the millisecond count.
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

import io.attractions.scheduler.types.Period;
import io.attractions.scheduler.types.Schedulable;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * A date and time, read from ISO 8601 text ("2024-05-01T10:00:00+0100"); schedules step it by
 * calendar units in the device's time zone.
 */
public class DateTimeType implements Type.Comparable<DateTimeType, PrimitiveWrapper.String>,
        Schedulable<DateTimeType, Period$Type> {

    public static cynelia.com.occasio.io.types.Creator.Data<DateTimeType> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<DateTimeType>() {
        @Override
        public DateTimeType createFromParcel(Parcel parcel) {
            // Mirrors writeToParcel, which writes only the millisecond count.
            return new DateTimeType(parcel.readLong());
        }

        @Override
        public DateTimeType[] newArray(int size) {
            return new DateTimeType[size];
        }

        @Override
        public DateTimeType with(JavaScriptValue value) {
            // A non-date JavaScript value, or a date that reads as null, is refused with
            // InvalidPrimitive.
            Date date = value.isDate() ? value.asDate() : null;
            if (date == null) throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            return new DateTimeType(date.getTime());
        }

        @Override
        public DateTimeType withPrimitive(PrimitiveWrapper primitiveWrapper) {
            if (!(primitiveWrapper instanceof PrimitiveWrapper.String)) throw new IncorrectPrimitiveType();
            try {
                // A non-String primitive was already refused with IncorrectPrimitiveType;
                // unparseable text becomes CorruptPrimitive with the ParseException kept as its
                // cause.
                return new DateTimeType(IsoDateFormatter.getInstance().parse((String) primitiveWrapper.getValue()).getTime());
            } catch (ParseException exception) {
                throw new CorruptPrimitive(exception);
            }
        }
    };

    private final long millis;

    public DateTimeType(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }

    /**
     * A fresh Calendar on each call, in the default zone and locale, so callers may change it
     * without touching this value.
     */
    private Calendar calendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Maps a period unit to its Calendar field; any unit not listed here falls to SECOND.
     */
    private static int field(Period$Type type) {
        switch (type) {
            case Year:
                return Calendar.YEAR;
            case Month:
                return Calendar.MONTH;
            case Day:
                return Calendar.DAY_OF_MONTH;
            case Hour:
                return Calendar.HOUR_OF_DAY;
            case Minute:
                return Calendar.MINUTE;
            default:
                return Calendar.SECOND;
        }
    }

    @Override
    public DateTimeType add(Period$Type type, int amount) {
        Calendar calendar = calendar();
        // Calendar.add clamps smaller fields, so adding one Month to 31 January gives the last day
        // of February rather than a day in March.
        calendar.add(field(type), amount);
        return new DateTimeType(calendar.getTimeInMillis());
    }

    @Override
    public DateTimeType plus(Period<Period$Type> period) {
        // One add per unit, in the order period.types() returns them; since month and day steps
        // don't commute around month ends, that order can change the result.
        DateTimeType result = this;
        for (Period$Type type : period.types()) {
            result = result.add(type, period.get(type));
        }
        return result;
    }

    @Override
    public DateTimeType snapTo(Period<Period$Type> step, DateTimeType target) {
        DateTimeType cursor = this;
        // A step that doesn't move forward returns this at once, which also keeps the loop below
        // from running forever.
        if (plus(step).compareTo(this) <= 0) return cursor;
        // Takes whole steps while the next one is not after target, ending on the last step at or
        // before it: start 10:00, step one hour, target 12:30 gives 12:00; a start already after
        // target is returned as is.
        for (DateTimeType next = cursor.plus(step); next.compareTo(target) <= 0; next = next.plus(step)) {
            cursor = next;
        }
        return cursor;
    }

    @Override
    public int compareTo(DateTimeType other) {
        // Long.compare avoids the overflow that subtracting two millisecond counts could cause.
        return Long.compare(millis, other.millis);
    }

    @Override
    public boolean isEqualTo(DateTimeType other) {
        return other != null && millis == other.millis;
    }

    @Override
    public boolean isGreaterThan(DateTimeType other) {
        return compareTo(other) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(DateTimeType other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(DateTimeType other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(DateTimeType other) {
        return compareTo(other) <= 0;
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        // Formatting uses the calendar's default zone, so the text carries the device's offset.
        return new PrimitiveWrapper.String(IsoDateFormatter.getInstance().format(calendar()));
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        return JavaScriptValueFactory.create(new Date(millis));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DateTimeType && isEqualTo((DateTimeType) other);
    }

    @Override
    public int hashCode() {
        // Hashes only millis, matching equals.
        return Long.hashCode(millis);
    }

    @Override
    public String toString() {
        return getPrimitiveWrapper().getValue();
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(millis);
    }
}
