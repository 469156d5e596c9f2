/*
 * Produces a repeating series of ranges: one range every step from start, each lasting duration
 * and then extended by padding. iterator() moves a cursor from start to a step-aligned point at
 * the filter's start. It hands that cursor to PeriodIterator, which walks forward, or backward for
 * a descending filter, by one step at a time. PeriodIterator skips ranges for which the filter's
 * isBeforeEnd holds and returns null at the first remaining range the filter does not contain.
 * first() and last() return null.
 */
package io.attractions.scheduler.schedules;

import android.os.Parcel;
import android.os.Parcelable;

import iterators.LazyIterator;
import parcels.ParcelHelper;

import io.attractions.scheduler.types.GenericPeriod;
import io.attractions.scheduler.types.Period;
import io.attractions.scheduler.types.Range;
import io.attractions.scheduler.types.RangeFilter;
import io.attractions.scheduler.types.RangeOrderException;
import io.attractions.scheduler.types.Schedulable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class SchedulePeriod<SchedulableType extends Schedulable<SchedulableType, PeriodType>, PeriodType extends Period.Type>
        implements Schedule<SchedulableType, PeriodType> {
    private final SchedulableType start;
    /**
     * Distance between range starts. It is also the cursor's step, negated for descending walks.
     */
    private final Period<PeriodType> step;
    private final Period<PeriodType> duration;
    /**
     * Applied after duration, one type at a time through add().
     */
    private final Period<PeriodType> padding;

    /**
     * Reads the four fields in the same order that writeToParcel writes them.
     */
    public static Parcelable.Creator<SchedulePeriod> CREATOR = new Parcelable.Creator<SchedulePeriod>() {
        @Override
        public SchedulePeriod createFromParcel(final Parcel in) {
            Schedulable start = ParcelHelper.readParcelable(in, Schedulable.class);
            Period step = ParcelHelper.readParcelable(in, Period.class);
            Period duration = ParcelHelper.readParcelable(in, Period.class);
            Period padding = ParcelHelper.readParcelable(in, Period.class);

            return new SchedulePeriod(start, step, duration, padding);
        }

        @Override
        public SchedulePeriod[] newArray(final int size) {
            return new SchedulePeriod[size];
        }
    };

    public SchedulePeriod(SchedulableType start, Period<PeriodType> step, Period<PeriodType> duration, Period<PeriodType> padding) {
        this.start = start;
        this.step = step;
        this.duration = duration;
        this.padding = padding;
    }

    /**
     * Builds a period with each listed type's amount multiplied by -1; for example, 7 becomes -7.
     */
    private static <PeriodType extends Period.Type> Period<PeriodType> negate(Period<PeriodType> period) {
        Map negatedPeriod = new HashMap<>();
        for (PeriodType t : period.types()) {
            negatedPeriod.put(t, period.get(t) * -1);
        }

        return new GenericPeriod<>(negatedPeriod);
    }

    @Override
    public int describeContents() {
        return parceldescribers.ParcelDescriber.describe(this);
    }

    @Override
    public Range<SchedulableType, PeriodType> first() {
        // Always null, so a union containing this schedule also gets null from first().
        return null;
    }

    @Override
    public Iterator<Range<SchedulableType, PeriodType>> iterator(RangeFilter<SchedulableType, PeriodType> rangeFilter) {
        // Snap cursor to start of range
        SchedulableType cursor = this.start;
        // Example with a step of 7: start 20 and filter start 10 step back through 20, 13 and 6,
        // stopping at 6, the first point not after the filter start. The loop relies on step
        // moving the cursor forward, so that its negation moves it back.
        if (cursor.compareTo(rangeFilter.start()) > 0) { // Bring down cursor to start of range
            Period<PeriodType> negativeStep = negate(step);
            while (cursor.compareTo(rangeFilter.start()) > 0) {
                cursor = cursor.plus(negativeStep);
            }
        } else { // Snap cursor to step interval
            // When start is at or before the filter start, alignment to the step is left to
            // snapTo.
            cursor = cursor.snapTo(step, rangeFilter.start());
        }

        Period<PeriodType> offset;
        // Descending filters walk backwards, so the iterator receives the negated step.
        if (rangeFilter.isAscending()) {
            offset = step;
        } else {
            offset = negate(step);
        }
        return new PeriodIterator<>(offset, duration, padding, rangeFilter, cursor);
    }

    @Override
    public Range<SchedulableType, PeriodType> last() {
        // Null, like first().
        return null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the reads in CREATOR.
        ParcelHelper.writeParcelable(out, flags, start);
        ParcelHelper.writeParcelable(out, flags, step);
        ParcelHelper.writeParcelable(out, flags, duration);
        ParcelHelper.writeParcelable(out, flags, padding);
    }

    /**
     * Lazily yields the series from cursor. Its fields are public, and each computeNext call moves
     * cursor.
     */
    public static class PeriodIterator<SchedulableType extends Schedulable<SchedulableType, PeriodType>, PeriodType extends Period.Type>
            extends LazyIterator<Range<SchedulableType, PeriodType>> {
        public final Period<PeriodType> stepPeriod;
        public final Period<PeriodType> durationPeriod;
        public final Period<PeriodType> paddingPeriod;
        public final RangeFilter<SchedulableType, PeriodType> rangeFilter;
        /**
         * Start of the next candidate range. computeNext moves it by stepPeriod past every range
         * it skips or returns.
         */
        public SchedulableType cursor;

        public PeriodIterator(Period<PeriodType> stepPeriod, Period<PeriodType> durationPeriod,
                              Period<PeriodType> paddingPeriod, RangeFilter<SchedulableType, PeriodType> rangeFilter,
                              SchedulableType cursor) {
            super();
            this.stepPeriod = stepPeriod;
            this.durationPeriod = durationPeriod;
            this.paddingPeriod = paddingPeriod;
            this.rangeFilter = rangeFilter;
            this.cursor = cursor;
        }

        private static <SchedulableType extends Schedulable<SchedulableType, PeriodType>, PeriodType extends Period.Type>
        SchedulableType addPeriod(SchedulableType cursor, Period<PeriodType> period) {
            for (PeriodType t : period.types()) {
                cursor = cursor.add(t, period.get(t));
            }
            return cursor;
        }

        private static <SchedulableType extends Schedulable<SchedulableType, PeriodType>, PeriodType extends Period.Type>
        Range<SchedulableType, PeriodType> createRange(SchedulableType start, Period<PeriodType> duration,
                                                       Period<PeriodType> padding) {
            // The end is start plus duration, then each padding amount applied in turn. For
            // example, start 9 with duration 2 and padding 1, both of one type, gives 9-12.
            SchedulableType end = addPeriod(start.plus(duration), padding);

            Range<SchedulableType, PeriodType> range = null;
            // A start and end that Range rejects as out of order are printed and produce a null
            // range.
            try {
                range = new Range<>(start, end);
            } catch (RangeOrderException e) {
                e.printStackTrace();
            }
            return range;
        }

        @Override
        protected Range<SchedulableType, PeriodType> computeNext() {
            Range<SchedulableType, PeriodType> range = createRange(cursor, durationPeriod, paddingPeriod);
            // Skips each range for which isBeforeEnd holds, moving the cursor one step in the walk
            // direction each time.
            while (rangeFilter.isBeforeEnd(range)) {
                cursor = cursor.plus(stepPeriod);
                range = createRange(cursor, durationPeriod, paddingPeriod);
            }

            // A range the filter does not contain gives null and leaves the cursor unmoved, so
            // later calls give null again.
            if (!rangeFilter.contains(range)) {
                return null;
            } else {
                // Moves past the returned range so that the next call starts one step on.
                cursor = cursor.plus(stepPeriod);
            }

            return range;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PeriodIterator<?, ?> that = (PeriodIterator<?, ?>) o;
            // Two iterators are equal when all five fields match, including the current cursor.
            return stepPeriod.equals(that.stepPeriod) &&
                    durationPeriod.equals(that.durationPeriod) &&
                    paddingPeriod.equals(that.paddingPeriod) &&
                    rangeFilter.equals(that.rangeFilter) &&
                    cursor.equals(that.cursor);
        }

        @Override
        public int hashCode() {
            // The cursor is part of the hash, so the hash changes each time computeNext moves it.
            return Objects.hash(stepPeriod, durationPeriod, paddingPeriod, rangeFilter, cursor);
        }
    }
}
