package io.attractions.scheduler.schedules;

import android.os.Parcelable;

import iterators.LazyIterator;

import static iterators.LazyIterator.nextOrNull;

import io.attractions.scheduler.types.Bound;
import io.attractions.scheduler.types.Period;
import io.attractions.scheduler.types.Range;
import io.attractions.scheduler.types.RangeFilter;
import io.attractions.scheduler.types.Schedulable;

import java.util.Iterator;

/**
 * A set of time ranges; iterator(filter) walks them in order from the filter's start, and returns
 * null when there is none. next() gives null at the end.
 */
public interface Schedule<S extends Schedulable<S, PeriodType>, PeriodType extends Period.Type> extends Parcelable {

    Range<S, PeriodType> first();

    Range<S, PeriodType> last();

    Iterator<Range<S, PeriodType>> iterator(RangeFilter<S, PeriodType> rangeFilter);

    /**
     * The ranges in start order from the bound on: first the one that holds it, if any.
     */
    default Iterator<Range<S, PeriodType>> rangesFrom(Bound<S> bound) {
        final Iterator<Range<S, PeriodType>> iterator = iterator(new RangeFilter<>(bound.value, true, bound.inclusive));
        return new LazyIterator<Range<S, PeriodType>>() {
            @Override
            protected Range<S, PeriodType> computeNext() {
                return iterator == null ? null : nextOrNull(iterator);
            }
        };
    }
}
