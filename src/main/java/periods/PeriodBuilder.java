/*
 * Collects an amount per period unit through chained setters. build hands them to GenericPeriod in
 * the unit enum's declaration order, whatever order the setters ran in. Setting a unit twice keeps
 * the last amount. Units that were never set are left out instead of being stored as zero.
 */
package periods;

import cynelia.com.occasio.io.types.data.individual.Period$Type;

import io.attractions.scheduler.types.GenericPeriod;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a period from the units that are set, largest unit first.
 */
public class PeriodBuilder {
    private final Map<Period$Type, Integer> amounts = new LinkedHashMap<>();

    private PeriodBuilder set(Period$Type type, int amount) {
        amounts.put(type, amount);
        return this;
    }

    public PeriodBuilder setYear(int year) {
        return set(Period$Type.Year, year);
    }

    public PeriodBuilder setMonth(int month) {
        return set(Period$Type.Month, month);
    }

    public PeriodBuilder setDay(int day) {
        return set(Period$Type.Day, day);
    }

    public PeriodBuilder setHour(int hour) {
        return set(Period$Type.Hour, hour);
    }

    public PeriodBuilder setMinute(int minute) {
        return set(Period$Type.Minute, minute);
    }

    public PeriodBuilder setSecond(int second) {
        return set(Period$Type.Second, second);
    }

    public GenericPeriod<Period$Type> build() {
        Map<Period$Type, Integer> ordered = new LinkedHashMap<>();
        // For example, setMinute(5).setYear(1) yields Year before Minute whenever Year is declared
        // before Minute.
        for (Period$Type type : Period$Type.values()) {
            if (amounts.containsKey(type)) ordered.put(type, amounts.get(type));
        }
        return new GenericPeriod<>(ordered);
    }
}
