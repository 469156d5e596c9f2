/*
 * Stores a calendar day as separate year, zero-based month and day fields, with no time or zone.
 * Text such as "2024-05-01" is split on dashes and the month lowered by one, and
 * getPrimitiveWrapper pads and raises it back, so text round-trips. JavaScript dates are read
 * through a GregorianCalendar in the default zone, and toCalendar builds local midnight of the day
 * for the way back. Ordering, equality and hashing all use one packed integer key.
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

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A calendar day, read from "yyyy-MM-dd". Months count from 0, as in {@link Calendar}.
 */
public class DateType implements Type.Comparable<DateType, PrimitiveWrapper.String> {
    public static cynelia.com.occasio.io.types.Creator.Data<DateType> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<DateType>() {
        @Override
        public DateType createFromParcel(Parcel parcel) {
            // Reads in the order writeToParcel writes: year, month, then day.
            return new DateType(parcel.readInt(), parcel.readInt(), parcel.readInt());
        }

        @Override
        public DateType[] newArray(int size) {
            return new DateType[size];
        }

        @Override
        public DateType with(JavaScriptValue value) {
            Date date = value.isDate() ? value.asDate() : null;
            if (date == null) throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            return new DateType(calendar);
        }

        @Override
        public DateType withPrimitive(PrimitiveWrapper primitiveWrapper) {
            if (!(primitiveWrapper instanceof PrimitiveWrapper.String)) throw new IncorrectPrimitiveType();
            // A leading minus, as in "-0001-01-01", yields an empty first part and four parts, so
            // it is refused as CorruptPrimitive.
            String[] parts = ((String) primitiveWrapper.getValue()).split("-");
            try {
                if (parts.length != 3) throw new CorruptPrimitive();
                // "2024-05-01" gives year 2024, month 4, day 1; fields are not range-checked, so
                // "2024-13-40" is kept as month 12, day 40, and a non-numeric part becomes
                // CorruptPrimitive.
                return new DateType(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            } catch (NumberFormatException exception) {
                throw new CorruptPrimitive(exception);
            }
        }
    };

    private final int year;
    private final int month;
    private final int dayOfMonth;

    public DateType(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public DateType(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public Calendar toCalendar() {
        // GregorianCalendar is lenient by default, so out-of-range fields roll over, e.g. month 12
        // becomes January of the next year.
        return new GregorianCalendar(year, month, dayOfMonth);
    }

    private int compareTo(DateType other) {
        // Packs the day into year*400 + month*32 + day: month at most 11 and day at most 31 give
        // at most 383, below 400, so year decides first, then month; 2024-05-01 becomes 2024*400 +
        // 4*32 + 1 = 809729.
        return Integer.compare(year * 400 + month * 32 + dayOfMonth, other.year * 400 + other.month * 32 + other.dayOfMonth);
    }

    @Override
    public boolean isEqualTo(DateType other) {
        return other != null && compareTo(other) == 0;
    }

    @Override
    public boolean isGreaterThan(DateType other) {
        return compareTo(other) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(DateType other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(DateType other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(DateType other) {
        return compareTo(other) <= 0;
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        // Locale.ROOT keeps the digits ASCII, and month + 1 undoes the zero-based storage.
        return new PrimitiveWrapper.String(String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        return JavaScriptValueFactory.create(toCalendar().getTime());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DateType && isEqualTo((DateType) other);
    }

    @Override
    public int hashCode() {
        // Uses the same key as compareTo, so days equal under isEqualTo hash alike.
        return year * 400 + month * 32 + dayOfMonth;
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(year);
        parcel.writeInt(month);
        parcel.writeInt(dayOfMonth);
    }
}
