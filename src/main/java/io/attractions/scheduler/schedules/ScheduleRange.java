/*
 * Wraps one fixed range as a schedule. first() and last() both return that range, and iterator()
 * yields it once if the filter contains it.
 */
package io.attractions.scheduler.schedules;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelHelper;

import io.attractions.scheduler.types.Period;
import io.attractions.scheduler.types.Range;
import io.attractions.scheduler.types.RangeFilter;
import io.attractions.scheduler.types.Schedulable;

import java.util.Collections;
import java.util.Iterator;

public class ScheduleRange<SchedulableType extends Schedulable<SchedulableType, PeriodType>, PeriodType extends Period.Type>
        implements Schedule<SchedulableType, PeriodType> {
    private final Range<SchedulableType, PeriodType> range;

    /**
     * Reads back the single range that writeToParcel writes.
     */
    public static Parcelable.Creator<ScheduleRange> CREATOR = new Parcelable.Creator<ScheduleRange>() {
        @Override
        public ScheduleRange createFromParcel(final Parcel in) {
            Range range = ParcelHelper.readParcelable(in, Range.class);
            return new ScheduleRange(range);
        }

        @Override
        public ScheduleRange[] newArray(final int size) {
            return new ScheduleRange[size];
        }
    };

    public ScheduleRange(Range<SchedulableType, PeriodType> range) {
        this.range = range;
    }

    @Override
    public int describeContents() {
        return parceldescribers.ParcelDescriber.describe(this);
    }

    @Override
    public Range<SchedulableType, PeriodType> first() {
        return range;
    }

    @Override
    public Iterator<Range<SchedulableType, PeriodType>> iterator(RangeFilter<SchedulableType, PeriodType> rangeFilter) {
        // A filter that does not contain the range gets a null iterator rather than an empty one.
        // Both unions skip any source whose iterator is null.
        if (rangeFilter.contains(range)) {
            return Collections.singletonList(range).iterator();
        } else {
            return null;
        }
    }

    @Override
    public Range<SchedulableType, PeriodType> last() {
        // The same range as first(), so a union's last() sees its end.
        return range;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelHelper.writeParcelable(out, flags, range);
    }

}
