/*
 * Wraps a scheduler Range whose bounds are DateTimeType values stepped by Period$Type units, and
 * exposes its two ends. In JavaScript it becomes an object with start and end members, each built
 * by DateTimeType's own conversion. In a parcel it travels as one nested Range through
 * ParcelHelper, so writeToParcel and CREATOR must read and write the same single value.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.javascript.JavaScriptValue;

import io.attractions.scheduler.types.Range;

import java.util.HashMap;
import java.util.Map;

import parcels.ParcelHelper;

/**
 * A span of a schedule, from start to end.
 */
public class DateTimeRange implements Type.Any<DateTimeRange> {
    public static final Parcelable.Creator<DateTimeRange> CREATOR = new Parcelable.Creator<DateTimeRange>() {
        @Override
        @SuppressWarnings("unchecked")
        public DateTimeRange createFromParcel(Parcel in) {
            // Reads back exactly the one Range that writeToParcel writes; the read is typed only
            // by the raw Range class, which is why the unchecked warning is suppressed.
            return new DateTimeRange(ParcelHelper.readParcelable(in, Range.class));
        }

        @Override
        public DateTimeRange[] newArray(int size) {
            return new DateTimeRange[size];
        }
    };

    private final Range<DateTimeType, Period$Type> range;

    public DateTimeRange(Range<DateTimeType, Period$Type> range) {
        this.range = range;
    }

    public DateTimeType getStart() {
        return range.start();
    }

    public DateTimeType getEnd() {
        return range.end();
    }

    @Override
    public boolean isEqualTo(DateTimeRange other) {
        // Equality is left to Range.equals on both ranges; a null other never matches.
        return other != null && range.equals(other.range);
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        Map<String, JavaScriptValue> members = new HashMap<>();
        members.put("start", range.start().createJavaScriptValue());
        members.put("end", range.end().createJavaScriptValue());
        return cynelia.com.occasio.javascript.JavaScriptValueFactory.create(members);
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelHelper.writeParcelable(out, flags, range);
    }
}
