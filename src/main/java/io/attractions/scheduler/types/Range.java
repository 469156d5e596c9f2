/*
 * Holds an ordered pair of points and is parceled as start, then end. The constructor refuses an
 * end before the start, so every Range keeps start ≤ end, and a zero-length range is allowed.
 * overlaps and merge both rely on that order.
 */
package io.attractions.scheduler.types;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelHelper;

/**
 * A span from start to end, where end is not before start.
 */
public class Range<S extends Schedulable<S, PeriodType>, PeriodType extends Period.Type> implements Parcelable {
    private final S start;
    private final S end;

    public static final Parcelable.Creator<Range> CREATOR = new Parcelable.Creator<Range>() {
        @Override
        @SuppressWarnings("unchecked")
        public Range createFromParcel(Parcel in) {
            Schedulable start = ParcelHelper.readParcelable(in, Schedulable.class);
            Schedulable end = ParcelHelper.readParcelable(in, Schedulable.class);
            try {
                return new Range(start, end);
            } catch (RangeOrderException e) {
                // A parcel holding an out-of-order pair surfaces as an IllegalStateException,
                // since createFromParcel cannot throw the checked exception.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Range[] newArray(int size) {
            return new Range[size];
        }
    };

    public Range(S start, S end) throws RangeOrderException {
        // Equal points pass, which gives a zero-length range.
        if (start.compareTo(end) > 0) throw new RangeOrderException(start, end);
        this.start = start;
        this.end = end;
    }

    public S start() {
        return start;
    }

    public S end() {
        return end;
    }

    /** Whether the two ranges share a point. */
    public boolean overlaps(Range<S, PeriodType> other) {
        // Inclusive at both ends: [1,3] and [3,5] overlap, while [1,3] and [4,5] do not.
        return start.compareTo(other.end) <= 0 && other.start.compareTo(end) <= 0;
    }

    /** The smallest range that covers both. */
    public Range<S, PeriodType> merge(Range<S, PeriodType> other) {
        // Takes the earlier start and the later end; [1,3] and [2,6] give [1,6], and ranges that
        // do not meet are merged across the gap between them.
        S mergedStart = start.compareTo(other.start) <= 0 ? start : other.start;
        S mergedEnd = end.compareTo(other.end) >= 0 ? end : other.end;
        try {
            return new Range<>(mergedStart, mergedEnd);
        } catch (RangeOrderException e) {
            // mergedStart ≤ start ≤ end ≤ mergedEnd, so this is not reached for ranges that were
            // built through the constructor.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Range && start.equals(((Range<?, ?>) other).start) && end.equals(((Range<?, ?>) other).end);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal ranges hash alike.
        return start.hashCode() * 31 + end.hashCode();
    }

    @Override
    public String toString() {
        return start + " - " + end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelHelper.writeParcelable(out, flags, start);
        ParcelHelper.writeParcelable(out, flags, end);
    }
}
