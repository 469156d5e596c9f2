/*
 * Combines several schedules into one stream in which ranges that overlap across sources come out
 * as a single merged range. iterator() returns null when there are no sources, and it returns the
 * single source's own iterator when there is only one. Otherwise it builds a MergedIterator. That
 * iterator holds one pending range per source and, on each call, grows a range by folding in every
 * pending range that overlaps it, refilling each source it consumes. first() and last() find the
 * extreme start or end among the sources, then read the range at that point back through
 * iterator(), so the result they return is already merged.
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
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

public class ScheduleMergedUnion<SchedulableType extends Schedulable<SchedulableType, PeriodType>, PeriodType extends Period.Type>
        implements Schedule<SchedulableType, PeriodType> {
    /**
     * Sources in the order given. If the list is null or empty, iterator() returns null.
     */
    private final List<Schedule<SchedulableType, PeriodType>> schedules;

    /**
     * Rebuilds the union from the list that writeToParcel writes, read back through ParcelHelper
     * in the same order.
     */
    public static Parcelable.Creator<ScheduleMergedUnion> CREATOR = new Parcelable.Creator<ScheduleMergedUnion>() {
        @Override
        public ScheduleMergedUnion createFromParcel(final Parcel in) {
            List<Schedule> schedules = ParcelHelper.readList(in, Schedule.class);
            return new ScheduleMergedUnion(schedules);
        }

        @Override
        public ScheduleMergedUnion[] newArray(final int size) {
            return new ScheduleMergedUnion[size];
        }
    };

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list change
     * this union.
     */
    public ScheduleMergedUnion(List<Schedule<SchedulableType, PeriodType>> schedules) {
        this.schedules = schedules;
    }

    @Override
    public int describeContents() {
        return parceldescribers.ParcelDescriber.describe(this);
    }

    @Override
    public Range<SchedulableType, PeriodType> first() {
        // Holds the earliest start among the sources' first ranges. For example, first ranges
        // starting at 9 and at 7 give 7.
        SchedulableType earliestStart = null;

        for (Schedule<SchedulableType, PeriodType> s : schedules) {
            // A single source with no first range makes the whole result null.
            // SchedulePeriod.first() always returns null, so any periodic source in the list has
            // this effect.
            if (s.first() == null || s.first().start() == null) {
                return null;
            } else if (earliestStart == null || earliestStart.compareTo(s.first().start()) >= 0) {
                earliestStart = s.first().start();
            }
        }

        // The value is still null here only when the list is empty.
        if (earliestStart == null) return null;

        // The range is read from the merged iterator rather than from a source, so overlapping
        // first ranges come back as one merged range.
        return iterator(new RangeFilter<>(earliestStart, true)).next();
    }

    @Override
    public Iterator<Range<SchedulableType, PeriodType>> iterator(RangeFilter<SchedulableType, PeriodType> rangeFilter) {
        // With no sources, the caller gets a null iterator rather than an empty one.
        if (schedules == null || schedules.size() <= 0) {
            return null;
        } else if (schedules.size() > 1) {
            return new MergedIterator<>(schedules, rangeFilter);
        } else {
            // A single source is handed back directly, with no merging layer.
            return schedules.get(0).iterator(rangeFilter);
        }
    }

    /**
     * Mirrors first(): null if any schedule lacks a last range or an end. The latest end is then
     * given to a descending filter, and the first range from there is returned.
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

        // As in first(), the result comes from the merged iterator, so it is the merged range that
        // reaches the latest end.
        return iterator(new RangeFilter<>(latestEnd, false)).next();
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

    /**
     * Keeps one pending range per source iterator, keyed by the iterator's identity, since a
     * period iterator's hash follows its cursor and changes as it advances. A source is dropped
     * once it runs out.
     */
    private static class MergedIterator<SchedulableType extends Schedulable<SchedulableType, PeriodType>, PeriodType extends Period.Type>
            extends LazyIterator<Range<SchedulableType, PeriodType>> {
        /**
         * Copied from the filter. True sorts pending ranges by start; false sorts them by end,
         * latest first.
         */
        private final boolean ascending;
        /**
         * Holds one entry per source that still has a pending range. The comparator reads this
         * same map at sort time.
         */
        private final IdentityHashMap<Iterator<Range<SchedulableType, PeriodType>>, Range<SchedulableType, PeriodType>> currentRanges = new IdentityHashMap<>();

        // Merges the overlapping pending ranges into one and advances the iterators they came from
        @Override
        protected Range<SchedulableType, PeriodType> computeNext() {
            // The range being grown. It stays null until the first source in sorted order is
            // taken.
            Range<SchedulableType, PeriodType> currentRange = null;
            boolean merged = true;

            // Passes repeat until one of them merges nothing, because a source that was advanced
            // may now hold a range overlapping the grown range.
            while (merged) {
                merged = false;
                // The keys are copied into a list so the loop can put and remove map entries while
                // walking it.
                List<Iterator<Range<SchedulableType, PeriodType>>> orderedRangeIterators =
                        new ArrayList<Iterator<Range<SchedulableType, PeriodType>>>(currentRanges.keySet());
                Collections.sort(orderedRangeIterators, new MergedIteratorComparator(currentRanges, ascending));

                for (Iterator<Range<SchedulableType, PeriodType>> iterator : orderedRangeIterators) {
                    Range<SchedulableType, PeriodType> range = currentRanges.get(iterator);

                    // The first source in sorted order always starts the range, and later sources
                    // join only if they overlap it. Example, ascending: pending 9-11, 10-12 and
                    // 14-15 take 9-11, then merge 10-12 into it. 14-15 stays pending unless a
                    // later pass finds it overlapping.
                    if (currentRange == null || range.overlaps(currentRange)) {
                        if (currentRange != null) {
                            range = range.merge(currentRange);
                        }

                        // A consumed source is advanced at once. Its new range is compared again
                        // in a further pass of this call.
                        if (iterator.hasNext()) {
                            currentRanges.put(iterator, iterator.next());
                        } else {
                            currentRanges.remove(iterator);
                        }

                        currentRange = range;
                        merged = true;
                    } else {
                        currentRanges.put(iterator, range);
                    }
                }
            }

            // Null when the map was empty at the start of the call, that is, when no source has
            // ranges left.
            return currentRange;
        }

        private MergedIterator(List<Schedule<SchedulableType, PeriodType>> schedules,
                               RangeFilter<SchedulableType, PeriodType> rangeFilter) {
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

            this.ascending = rangeFilter.isAscending();
        }

        /**
         * Orders source iterators by their pending range in the shared map: by start when
         * ascending, by end with the later end first when descending. Ties are left equal.
         */
        private static class MergedIteratorComparator<SchedulableType extends Schedulable<SchedulableType, PeriodType>, PeriodType extends Period.Type>
                implements Comparator<Iterator<Range<SchedulableType, PeriodType>>> {
            private final IdentityHashMap<Iterator<Range<SchedulableType, PeriodType>>, Range<SchedulableType, PeriodType>> ranges;
            private final boolean ascending;

            @Override
            public int compare(Iterator<Range<SchedulableType, PeriodType>> range1, Iterator<Range<SchedulableType, PeriodType>> range2) {
                Range<SchedulableType, PeriodType> e1 = ranges.get(range1);
                Range<SchedulableType, PeriodType> e2 = ranges.get(range2);

                if (this.ascending) {
                    return e1.start().compareTo(e2.start());
                } else {
                    // The arguments are swapped so that later ends sort first.
                    return e2.end().compareTo(e1.end());
                }
            }

            private MergedIteratorComparator(IdentityHashMap<Iterator<Range<SchedulableType, PeriodType>>, Range<SchedulableType, PeriodType>> ranges,
                                             boolean ascending) {
                super();
                this.ranges = ranges;
                this.ascending = ascending;
            }
        }
    }
}
