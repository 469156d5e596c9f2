/*
 * Intersects several child schedules, yielding only the spans that every child covers at once.
 * iterator() opens one iterator per child with the same filter and hands them all to
 * IntersectionIterator, which walks them in step. first() and last() first find the latest first
 * start or the earliest last end among the children, then take the first range that an iterator
 * from that point yields. A child with no range or no iterator makes the whole answer null.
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
import io.attractions.scheduler.types.RangeOrderException;
import io.attractions.scheduler.types.Schedulable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Schedule of the times that every child schedule covers.
 */
public class ScheduleIntersection<S extends Schedulable<S, PeriodType>, PeriodType extends Period.Type>
        implements Schedule<S, PeriodType> {
    /**
     * Stored as given; after unparceling a list that was written as null it is null, and
     * iterator() treats that like an empty list.
     */
    private final List<Schedule<S, PeriodType>> schedules;

    public static Parcelable.Creator<ScheduleIntersection> CREATOR = new Parcelable.Creator<ScheduleIntersection>() {
        @Override
        public ScheduleIntersection createFromParcel(final Parcel in) {
            // Reads what writeToParcel wrote with writeList; a list written as null (size -1)
            // comes back as null.
            List<Schedule> schedules = ParcelHelper.readList(in, Schedule.class);
            return new ScheduleIntersection(schedules);
        }

        @Override
        public ScheduleIntersection[] newArray(final int size) {
            return new ScheduleIntersection[size];
        }
    };

    public ScheduleIntersection(List<Schedule<S, PeriodType>> schedules) {
        this.schedules = schedules;
    }

    @Override
    public Range<S, PeriodType> first() {
        S latestStart = null;
        for (Schedule<S, PeriodType> s : schedules) {
            Range<S, PeriodType> first = s.first();
            // One empty child leaves nothing in common.
            if (first == null) return null;
            // No shared span can begin before every child has begun, so the latest first start is
            // kept: firsts [1,5] and [3,8] give 3.
            if (latestStart == null || latestStart.compareTo(first.start()) < 0) latestStart = first.start();
        }
        // Only reached when the list is empty.
        if (latestStart == null) return null;
        // Walks forwards from that point, inclusive, and the first overlap yielded is the result;
        // next() gives null if there is none.
        Iterator<Range<S, PeriodType>> iterator = iterator(new RangeFilter<>(latestStart, true));
        return iterator == null ? null : iterator.next();
    }

    @Override
    public Range<S, PeriodType> last() {
        S earliestEnd = null;
        for (Schedule<S, PeriodType> s : schedules) {
            Range<S, PeriodType> last = s.last();
            if (last == null) return null;
            // Keeps the earliest last end, then walks backwards from it: lasts [1,5] and [3,8]
            // give 5.
            if (earliestEnd == null || earliestEnd.compareTo(last.end()) > 0) earliestEnd = last.end();
        }
        if (earliestEnd == null) return null;
        Iterator<Range<S, PeriodType>> iterator = iterator(new RangeFilter<>(earliestEnd, false));
        return iterator == null ? null : iterator.next();
    }

    @Override
    public Iterator<Range<S, PeriodType>> iterator(RangeFilter<S, PeriodType> rangeFilter) {
        if (schedules == null || schedules.isEmpty()) return null;
        List<Iterator<Range<S, PeriodType>>> iterators = new ArrayList<>();
        for (Schedule<S, PeriodType> s : schedules) {
            Iterator<Range<S, PeriodType>> iterator = s.iterator(rangeFilter);
            // A single child that cannot be iterated leaves no intersection.
            if (iterator == null) return null;
            iterators.add(iterator);
        }
        // Every child got the same filter, so all the iterators move in the same direction.
        return new IntersectionIterator<>(iterators, rangeFilter.isAscending());
    }

    @Override
    public String toString() {
        return "intersection" + schedules;
    }

    @Override
    public int describeContents() {
        return parceldescribers.ParcelDescriber.describe(this);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelHelper.writeList(out, schedules);
    }

    /**
     * Walks all children together; where the current ranges overlap it yields the overlap, and it
     * always moves on the child whose range is passed first.
     */
    private static class IntersectionIterator<S extends Schedulable<S, PeriodType>, PeriodType extends Period.Type>
            extends LazyIterator<Range<S, PeriodType>> {
        private final List<Iterator<Range<S, PeriodType>>> iterators;
        /**
         * Each child's current range, at the same index as its iterator; a null entry means that
         * child is used up, which ends the whole walk.
         */
        private final List<Range<S, PeriodType>> current = new ArrayList<>();
        private final boolean ascending;

        private IntersectionIterator(List<Iterator<Range<S, PeriodType>>> iterators, boolean ascending) {
            this.iterators = iterators;
            this.ascending = ascending;
            for (Iterator<Range<S, PeriodType>> iterator : iterators) {
                current.add(nextOrNull(iterator));
            }
        }

        @Override
        protected Range<S, PeriodType> computeNext() {
            // Loops past current ranges that do not meet, advancing one child per pass until an
            // overlap is found or a child runs out.
            while (!current.contains(null)) {
                S start = null;
                S end = null;
                int passedFirst = 0;
                for (int i = 0; i < current.size(); i++) {
                    Range<S, PeriodType> range = current.get(i);
                    // The overlap of all current ranges runs from the latest start to the earliest
                    // end.
                    if (start == null || start.compareTo(range.start()) < 0) start = range.start();
                    if (end == null || end.compareTo(range.end()) > 0) end = range.end();
                    Range<S, PeriodType> passed = current.get(passedFirst);
                    // Ascending, the child whose range ends earliest is passed first; descending,
                    // the one whose range starts latest. On a tie the lower index is kept.
                    if (ascending ? range.end().compareTo(passed.end()) < 0 : range.start().compareTo(passed.start()) > 0) {
                        passedFirst = i;
                    }
                }
                // Only that child is advanced, before returning, so the next call compares fresh
                // ranges: ascending [1,5] and [3,8] give start 3 and end 5, child 0 moves on, and
                // [3,5] is yielded.
                current.set(passedFirst, nextOrNull(iterators.get(passedFirst)));
                // Strictly less, so ranges that only touch at one point, or do not meet, yield
                // nothing and the loop goes on.
                if (start.compareTo(end) < 0) {
                    try {
                        return new Range<>(start, end);
                    } catch (RangeOrderException e) {
                        return null;
                    }
                }
            }
            return null;
        }
    }
}
