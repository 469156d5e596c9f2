/*
 * Combines several schedules into one ordered stream of their ranges without merging them, so
 * overlapping ranges from different sources are each yielded in turn. iterator() returns null when
 * there are no sources, and it returns the single source's own iterator when there is only one.
 * Otherwise it builds a UnionIterator, which keeps one pending range per source. On each call,
 * that iterator hands out the earliest pending range (or, when descending, the one with the latest
 * end) and refills it from the same source. first() and last() find the extreme start or end among
 * the sources and read the range at that point back through iterator().
 */
package io.attractions.scheduler.schedules;

import android.os.Parcel;
import android.os.Parcelable;

import iterators.LazyIterator;
import parcels.ParcelHelper;

import io.attractions.scheduler.types.Period;
import io.attractions.scheduler.types.Range;
import io.attractions.scheduler.types.RangeFilter;
import io.attractions.scheduler.types.Schedulable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ScheduleUnion<SchedulableType extends Schedulable<SchedulableType, PeriodType>, PeriodType extends Period.Type>
        implements Schedule<SchedulableType, PeriodType> {
    /**
     * Sources in the order given. If the list is null or empty, iterator() returns null.
     */
    private final List<Schedule<SchedulableType, PeriodType>> schedules;

    public static Parcelable.Creator<ScheduleUnion> CREATOR = new Parcelable.Creator<ScheduleUnion>() {
        @Override
        public ScheduleUnion createFromParcel(final Parcel in) {
            // Rebuilds the union from the list that writeToParcel writes, in the same order.
            List<Schedule> schedules = ParcelHelper.readList(in, Schedule.class);
            return new ScheduleUnion(schedules);
        }

        @Override
        public ScheduleUnion[] newArray(final int size) {
            return new ScheduleUnion[size];
        }
    };

    public ScheduleUnion(List<Schedule<SchedulableType, PeriodType>> schedules) {
        this.schedules = schedules;
    }

    @Override
    public int describeContents() {
        return parceldescribers.ParcelDescriber.describe(this);
    }

    @Override
    public Range<SchedulableType, PeriodType> first() {
        // Earliest start among the sources' first ranges. Any source whose first() is null, such
        // as SchedulePeriod, makes the result null.
        SchedulableType earliestStart = null;

        for (Schedule<SchedulableType, PeriodType> s : schedules) {
            if (s.first() == null || s.first().start() == null) {
                return null;
            } else if (earliestStart == null || earliestStart.compareTo(s.first().start()) >= 0) {
                earliestStart = s.first().start();
            }
        }

        if (earliestStart == null) return null;

        // The filter starts at the earliest start, and the first range it yields is returned.
        return iterator(new RangeFilter<>(earliestStart, true)).next();
    }

    @Override
    public Iterator<Range<SchedulableType, PeriodType>> iterator(RangeFilter<SchedulableType, PeriodType> rangeFilter) {
        // With no sources, the caller gets a null iterator rather than an empty one.
        if (schedules == null || schedules.size() <= 0) {
            return null;
        } else if (schedules.size() > 1) {
            return new UnionIterator<>(schedules, rangeFilter);
        } else {
            // A single source is handed back directly, with no union layer.
            return schedules.get(0).iterator(rangeFilter);
        }
    }

    /**
     * Like first(): null if any schedule lacks a last range or an end. The latest end is given to
     * a descending filter, and the first range from there is returned.
     */
    @Override
    public Range<SchedulableType, PeriodType> last() {
        SchedulableType latestEnd = null;

        for (Schedule<SchedulableType, PeriodType> s : schedules) {
            if (s.last() == null || s.last().end() == null) {
                return null;
            } else if (latestEnd == null || latestEnd.compareTo(s.last().end()) <= 0) {
                latestEnd = s.last().end();
            }
        }

        if (latestEnd == null) return null;

        final Iterator<Range<SchedulableType, PeriodType>> it = iterator(new RangeFilter<>(latestEnd, false));
        // Null when no source yields a range under the descending filter.
        return it != null && it.hasNext() ? it.next() : null;
    }

    @Override
    public String toString() {
        return schedules.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes only the source list, which CREATOR reads back.
        ParcelHelper.writeList(out, schedules);
    }

    private static class UnionIterator<SchedulableType extends Schedulable<SchedulableType, PeriodType>, PeriodType extends Period.Type>
            extends LazyIterator<Range<SchedulableType, PeriodType>> {
        private final boolean ascending;
        /**
         * Holds one entry per source that still has a pending range. The comparator reads this
         * same map while sorting.
         */
        private final HashMap<Iterator<Range<SchedulableType, PeriodType>>, Range<SchedulableType, PeriodType>> currentRanges = new HashMap<>();

        @Override
        protected Range<SchedulableType, PeriodType> computeNext() {
            // An empty map means every source has run out.
            if (currentRanges.size() == 0) return null;

            // Sort to get first chronological iterator
            final List<Iterator<Range<SchedulableType, PeriodType>>> iterators =
                    new ArrayList<>(currentRanges.keySet());
            // Only a copy of the keys is sorted; the map itself is unchanged.
            Collections.sort(iterators, new UnionIteratorComparator(currentRanges, ascending));

            // Get first (chronological) range
            final Iterator<Range<SchedulableType, PeriodType>> firstIterator = iterators.get(0);
            Range<SchedulableType, PeriodType> firstRange = currentRanges.get(firstIterator);

            // Remove it from the set and advance the iterator to the next value (if possible)
            currentRanges.remove(firstIterator);
            if (firstIterator.hasNext()) {
                currentRanges.put(firstIterator, firstIterator.next());
            }

            // Example, ascending: with 9-10 and 8-12 pending, this call returns 8-12 and a later
            // call returns 9-10, even though the two overlap.
            return firstRange;
        }

        private UnionIterator(List<Schedule<SchedulableType, PeriodType>> schedules, RangeFilter<SchedulableType, PeriodType> rangeFilter) {
            // Primes the map with each source's first range. A source whose iterator is null, or
            // whose first range is null, is left out.
            for (Schedule<SchedulableType, PeriodType> s : schedules) {
                Iterator<Range<SchedulableType, PeriodType>> i = s.iterator(rangeFilter);
                if (i != null) {
                    Range<SchedulableType, PeriodType> r = i.next();
                    if (r != null) {
                        currentRanges.put(i, r);
                    }
                }
            }

            // Copied from the filter so that the comparator sorts in the same direction the
            // sources walk.
            this.ascending = rangeFilter.isAscending();
        }

        /**
         * Compares source iterators by their pending range, read from the shared map at compare
         * time. Ascending orders by start, then by end on ties: with 9-12 and 9-10 pending, 9-10
         * comes first. Descending orders by end, then by start, latest first.
         */
        private static class UnionIteratorComparator<SchedulableType extends Schedulable<SchedulableType, PeriodType>, PeriodType extends Period.Type>
                implements Comparator<Iterator<Range<SchedulableType, PeriodType>>> {
            private final HashMap<Iterator<Range<SchedulableType, PeriodType>>, Range<SchedulableType, PeriodType>> ranges;
            private final boolean ascending;

            @Override
            public int compare(Iterator<Range<SchedulableType, PeriodType>> range1, Iterator<Range<SchedulableType, PeriodType>> range2) {
                Range<SchedulableType, PeriodType> e1 = ranges.get(range1);
                Range<SchedulableType, PeriodType> e2 = ranges.get(range2);

                if (this.ascending) {
                    final int startCompare = e1.start().compareTo(e2.start());
                    if (startCompare == 0) {
                        return e1.end().compareTo(e2.end());
                    } else {
                        return startCompare;
                    }
                } else {
                    final int endCompare = e2.end().compareTo(e1.end());
                    if (endCompare == 0) {
                        return e2.start().compareTo(e1.start());
                    } else {
                        return endCompare;
                    }
                }
            }

            private UnionIteratorComparator(HashMap<Iterator<Range<SchedulableType, PeriodType>>, Range<SchedulableType, PeriodType>> ranges,
                                            boolean ascending) {
                super();
                this.ranges = ranges;
                this.ascending = ascending;
            }
        }
    }
}
