package io.attractions.scheduler.types;

import android.os.Parcelable;

import java.util.Set;

/**
 * A length of time as an amount per unit, e.g. 1 day and 2 hours.
 */
public interface Period<PeriodType extends Period.Type> extends Parcelable {
    /**
     * A unit of a period.
     */
    interface Type extends Parcelable {
    }

    Set<PeriodType> types();

    int get(PeriodType type);
}
