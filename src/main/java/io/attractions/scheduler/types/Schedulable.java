package io.attractions.scheduler.types;

import android.os.Parcelable;

/**
 * A point in time that schedules are made of.
 */
public interface Schedulable<S extends Schedulable<S, PeriodType>, PeriodType extends Period.Type>
        extends Comparable<S>, Parcelable {

    /** This point moved by the given amount of one unit. */
    S add(PeriodType type, int amount);

    /** This point moved by each unit of the period in turn. */
    S plus(Period<PeriodType> period);

    /** The last point at or before target that lies a whole number of steps after this one. */
    S snapTo(Period<PeriodType> step, S target);
}
