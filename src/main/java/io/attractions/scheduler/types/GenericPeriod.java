/*
 * Stores a period as an insertion-ordered map from unit to amount, and parcels it as the list of
 * units followed by one int per unit, in the same order.
 */
package io.attractions.scheduler.types;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link Period} held as a map of unit to amount, kept in the order given.
 */
public class GenericPeriod<PeriodType extends Period.Type> implements Period<PeriodType> {
    private final Map<PeriodType, Integer> amounts;

    public static final Parcelable.Creator<GenericPeriod> CREATOR = new Parcelable.Creator<GenericPeriod>() {
        @Override
        public GenericPeriod createFromParcel(Parcel in) {
            List<Period.Type> types = ParcelHelper.readList(in, Period.Type.class);
            Map<Period.Type, Integer> amounts = new LinkedHashMap<>();
            for (Period.Type type : types) {
                // The ints follow the unit list in the order writeToParcel wrote them, so the i-th
                // int belongs to the i-th unit.
                amounts.put(type, in.readInt());
            }
            return new GenericPeriod<>(amounts);
        }

        @Override
        public GenericPeriod[] newArray(int size) {
            return new GenericPeriod[size];
        }
    };

    public GenericPeriod(Map<PeriodType, Integer> amounts) {
        // Copied into a LinkedHashMap, so later changes to the caller's map do not reach this
        // period, and the given order is kept for parceling.
        this.amounts = new LinkedHashMap<>(amounts);
    }

    @Override
    public Set<PeriodType> types() {
        // The map's own key view, in insertion order.
        return amounts.keySet();
    }

    @Override
    public int get(PeriodType type) {
        Integer amount = amounts.get(type);
        // A unit that is not in the period counts as 0.
        return amount == null ? 0 : amount;
    }

    @Override
    public boolean equals(Object other) {
        // Map equality ignores order, so {day=1, hour=2} equals {hour=2, day=1}.
        return other instanceof GenericPeriod && amounts.equals(((GenericPeriod<?>) other).amounts);
    }

    @Override
    public int hashCode() {
        return amounts.hashCode();
    }

    @Override
    public String toString() {
        return amounts.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelHelper.writeList(out, new ArrayList<>(amounts.keySet()));
        // Values iterate in the same order as the key list written just above.
        for (Integer amount : amounts.values()) {
            out.writeInt(amount);
        }
    }
}
