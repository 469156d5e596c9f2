/*
 * Parses a time-of-day string into a count of seconds since midnight, compares two times by that
 * count, and turns the count back into zero-padded "HH:mm:ss" text for scripts and primitives.
 * Values come in through CREATOR, from a parcel int, a script string or a string primitive. They
 * go out through writeToParcel or getPrimitiveWrapper. Only the string path checks ranges; the
 * constructor accepts any int.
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

import java.util.Locale;

/**
 * A time of day, read from "HH:mm" or "HH:mm:ss"; held as seconds since midnight.
 */
public class Time implements Type.Comparable<Time, PrimitiveWrapper.String> {
    public static cynelia.com.occasio.io.types.Creator.Data<Time> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<Time>() {
        @Override
        public Time createFromParcel(Parcel parcel) {
            // Reads the single int that writeToParcel writes, so the two must stay in step.
            return new Time(parcel.readInt());
        }

        @Override
        public Time[] newArray(int size) {
            return new Time[size];
        }

        @Override
        public Time with(JavaScriptValue value) {
            // Non-string script values are rejected here; strings then get the same checks as a
            // string primitive.
            if (!value.isString()) throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            return withPrimitive(new PrimitiveWrapper.String(value.asString()));
        }

        @Override
        public Time withPrimitive(PrimitiveWrapper primitiveWrapper) {
            if (!(primitiveWrapper instanceof PrimitiveWrapper.String)) throw new IncorrectPrimitiveType();
            // split drops trailing empty strings, so "12:30:" yields two parts and parses like
            // "12:30".
            String[] parts = ((String) primitiveWrapper.getValue()).split(":");
            try {
                if (parts.length < 2 || parts.length > 3) throw new CorruptPrimitive();
                int hours = Integer.parseInt(parts[0]);
                int minutes = Integer.parseInt(parts[1]);
                int seconds = parts.length == 3 ? Integer.parseInt(parts[2]) : 0;
                // Each part must fall in its clock range, so "24:00" or "12:60" is rejected.
                if (hours > 23 || minutes > 59 || seconds > 59 || hours < 0 || minutes < 0 || seconds < 0) {
                    throw new CorruptPrimitive();
                }
                // A missing seconds part counts as zero: "09:30" gives 9*3600 + 30*60 + 0 = 34200.
                return new Time(hours * 3600 + minutes * 60 + seconds);
            } catch (NumberFormatException exception) {
                // A non-numeric part such as "ab:30" surfaces as CorruptPrimitive, with the parse
                // error as its cause.
                throw new CorruptPrimitive(exception);
            }
        }
    };

    private final int secondOfDay;

    public Time(int secondOfDay) {
        this.secondOfDay = secondOfDay;
    }

    @Override
    public boolean isEqualTo(Time other) {
        return other != null && secondOfDay == other.secondOfDay;
    }

    @Override
    public boolean isGreaterThan(Time other) {
        // The ordering methods read other.secondOfDay directly, so unlike isEqualTo they need a
        // non-null argument.
        return secondOfDay > other.secondOfDay;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(Time other) {
        return secondOfDay >= other.secondOfDay;
    }

    @Override
    public boolean isLessThan(Time other) {
        return secondOfDay < other.secondOfDay;
    }

    @Override
    public boolean isLessThanOrEqualTo(Time other) {
        return secondOfDay <= other.secondOfDay;
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        // Always prints three fields: 34200 gives 34200/3600 = 9, 34200/60%60 = 30 and 34200%60 =
        // 0, that is "09:30:00". A value parsed from "09:30" therefore comes back with seconds.
        // Locale.ROOT keeps the digits ASCII.
        return new PrimitiveWrapper.String(String.format(Locale.ROOT, "%02d:%02d:%02d",
                secondOfDay / 3600, secondOfDay / 60 % 60, secondOfDay % 60));
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        return JavaScriptValueFactory.create(getPrimitiveWrapper().getValue());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Time && isEqualTo((Time) other);
    }

    @Override
    public int hashCode() {
        // The second count already differs between unequal times, so equal times share a hash.
        return secondOfDay;
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(secondOfDay);
    }
}
