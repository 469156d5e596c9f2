/*
 * Cuts a window out of another schedule by position rather than by time: from its first range
 * onwards, or from its last range backwards, it skips offset ranges and then keeps up to limit of
 * them. window() builds that window in start order, and first(), last() and iterator() all read
 * from it, so when the schedule has an edge the counting starts there and not at a caller's
 * filter. iterator() reverses the window for a backwards walk and drops the ranges the filter
 * excludes. The four fields are parceled in declaration order.
 */
package io.attractions.scheduler.schedules;

import android.os.Parcel;
import android.os.Parcelable;

import iterators.LazyIterator;

import static iterators.LazyIterator.nextOrNull;
import parcels.ParcelHelper;

import io.attractions.scheduler.types.Period;
import io.attractions.scheduler.types.Range;
import io.attractions.scheduler.types.RangeFilter;
import io.attractions.scheduler.types.Schedulable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The ranges of a schedule counted from its start (top) or its end: offset ranges are skipped
 * and then limit ranges are kept (all of them when limit is 0). A schedule with no first range
 * (a period) is counted from the filter's start.
 */
public class ScheduleLimit<S extends Schedulable<S, PeriodType>, PeriodType extends Period.Type>
        implements Schedule<S, PeriodType> {
    private final Schedule<S, PeriodType> schedule;
    private final boolean top;
    private final int offset;
    private final int limit;

    public static Parcelable.Creator<ScheduleLimit> CREATOR = new Parcelable.Creator<ScheduleLimit>() {
        @Override
        public ScheduleLimit createFromParcel(final Parcel in) {
            Schedule schedule = ParcelHelper.readParcelable(in, Schedule.class);
            return new ScheduleLimit(schedule, in.readInt() == 1, in.readInt(), in.readInt());
        }

        @Override
        public ScheduleLimit[] newArray(final int size) {
            return new ScheduleLimit[size];
        }
    };

    public ScheduleLimit(Schedule<S, PeriodType> schedule, boolean top, int offset, int limit) {
        this.schedule = schedule;
        this.top = top;
        this.offset = offset;
        this.limit = limit;
    }

    /** The kept ranges in start order, or null if there is no place to count from. */
    private Iterator<Range<S, PeriodType>> window(S from) {
        // Counting starts at the first range for a top window, or at the last range for a bottom
        // one.
        Range<S, PeriodType> edge = top ? schedule.first() : schedule.last();
        Iterator<Range<S, PeriodType>> source;
        if (edge != null) {
            // A bottom window walks backwards from the end of the last range.
            source = schedule.iterator(new RangeFilter<>(top ? edge.start() : edge.end(), top));
        } else if (top && from != null) {
            // With no first range, a top window can still be counted from the caller's start;
            // first() and last() pass null and so get nothing in that case.
            source = schedule.iterator(new RangeFilter<>(from, true));
        } else {
            return null;
        }
        if (source == null) return null;
        // Skipping past the end does no harm, because nextOrNull just returns null.
        for (int i = 0; i < offset; i++) {
            nextOrNull(source);
        }
        final Iterator<Range<S, PeriodType>> skipped = source;
        Iterator<Range<S, PeriodType>> kept = new LazyIterator<Range<S, PeriodType>>() {
            private int count;

            @Override
            protected Range<S, PeriodType> computeNext() {
                // A limit of zero or less keeps every remaining range.
                if (limit > 0 && count >= limit) return null;
                count++;
                return nextOrNull(skipped);
            }
        };
        // A top window is already in start order and stays lazy.
        if (top) return kept;
        List<Range<S, PeriodType>> ranges = new ArrayList<>();
        while (kept.hasNext()) ranges.add(kept.next());
        // A bottom window was walked backwards, so it is buffered and reversed: ranges R5, R4, R3
        // with offset 1 and limit 2 keep R4 and R3 and return R3, R4.
        Collections.reverse(ranges);
        return ranges.iterator();
    }

    @Override
    public Range<S, PeriodType> first() {
        Iterator<Range<S, PeriodType>> window = window(null);
        return window == null ? null : nextOrNull(window);
    }

    @Override
    public Range<S, PeriodType> last() {
        // An unlimited top window runs to the schedule's own end, so its last range is the answer
        // without walking the window.
        if (limit <= 0 && top) return schedule.last();
        Iterator<Range<S, PeriodType>> window = window(null);
        Range<S, PeriodType> last = null;
        while (window != null && window.hasNext()) last = window.next();
        return last;
    }

    @Override
    public Iterator<Range<S, PeriodType>> iterator(final RangeFilter<S, PeriodType> rangeFilter) {
        Iterator<Range<S, PeriodType>> window = window(rangeFilter.start());
        if (window == null) return null;
        List<Range<S, PeriodType>> ranges = new ArrayList<>();
        // The window is in start order, so a backwards walk needs it buffered and reversed.
        if (!rangeFilter.isAscending()) {
            while (window.hasNext()) ranges.add(window.next());
            Collections.reverse(ranges);
            window = ranges.iterator();
        }
        final Iterator<Range<S, PeriodType>> source = window;
        return new LazyIterator<Range<S, PeriodType>>() {
            @Override
            protected Range<S, PeriodType> computeNext() {
                Range<S, PeriodType> range = nextOrNull(source);
                while (range != null && !rangeFilter.contains(range)) range = nextOrNull(source);
                return range;
            }
        };
    }

    @Override
    public int describeContents() {
        return parceldescribers.ParcelDescriber.describe(this);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelHelper.writeParcelable(out, flags, schedule);
        // CREATOR reads top, offset and limit back in this order, since Java evaluates its readInt
        // arguments from left to right.
        out.writeInt(top ? 1 : 0);
        out.writeInt(offset);
        out.writeInt(limit);
    }
}
