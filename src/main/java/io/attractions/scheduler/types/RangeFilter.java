package io.attractions.scheduler.types;

/**
 * Selects the ranges met when walking a schedule from start: forwards (ascending) the ranges that
 * end at or after start, backwards the ranges that begin at or before it.
 */
public class RangeFilter<S extends Schedulable<S, PeriodType>, PeriodType extends Period.Type> {
    private final S start;
    private final boolean ascending;
    private final boolean inclusive;

    public RangeFilter(S start, boolean ascending) {
        this(start, ascending, true);
    }

    public RangeFilter(S start, boolean ascending, boolean inclusive) {
        this.start = start;
        this.ascending = ascending;
        this.inclusive = inclusive;
    }

    public S start() {
        return start;
    }

    public boolean isAscending() {
        return ascending;
    }

    /** Whether the range lies wholly on the far side of start, so the walk has not reached it. */
    public boolean isBeforeEnd(Range<S, PeriodType> range) {
        return range != null && !contains(range);
    }

    public boolean contains(Range<S, PeriodType> range) {
        if (range == null) return false;
        int compare = ascending ? range.end().compareTo(start) : start.compareTo(range.start());
        return inclusive ? compare >= 0 : compare > 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RangeFilter && start.equals(((RangeFilter<?, ?>) other).start)
                && ascending == ((RangeFilter<?, ?>) other).ascending
                && inclusive == ((RangeFilter<?, ?>) other).inclusive;
    }

    @Override
    public int hashCode() {
        return start.hashCode() * 4 + (ascending ? 2 : 0) + (inclusive ? 1 : 0);
    }
}
