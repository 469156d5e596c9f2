/*
 * Checks the schedule combinators over UTC date-times: a repeating period, a single range, a
 * union, an intersection and a limit. Each test builds schedules from ISO strings, asks rangesFrom
 * for the ranges from an inclusive bound, and compares a short rendering of the first few results.
 * rangesFrom hands ranges out one by one through an iterator, and next() can return null once no
 * range is left, so the helper skips nulls instead of stopping.
 */
package io.attractions.scheduler.schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.data.individual.DateTimeType;
import cynelia.com.occasio.io.types.data.individual.Period$Type;

import io.attractions.scheduler.types.Bound;
import io.attractions.scheduler.types.Range;
import io.attractions.scheduler.types.RangeOrderException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import periods.PeriodBuilder;

@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {

    /**
     * Sets the JVM default zone to UTC before each parse and appends "Z", so the inputs and the
     * "...Z" strings the tests expect are all in UTC.
     */
    private static DateTimeType at(String iso) {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        return (DateTimeType) DateTimeType.CREATOR.withPrimitive(new PrimitiveWrapper.String(iso + "Z"));
    }

    /**
     * Wraps one Range as a schedule; building the Range throws RangeOrderException when the end
     * comes before the start, as the last test shows.
     */
    private static Schedule<DateTimeType, Period$Type> range(String start, String end) throws RangeOrderException {
        return new ScheduleRange<>(new Range<>(at(start), at(end)));
    }

    // Every day from 09:00 to 17:00, counted from 1 May 2024.
    private final Schedule<DateTimeType, Period$Type> daily = new SchedulePeriod<>(at("2024-05-01T09:00:00"),
            new PeriodBuilder().setDay(1).build(), new PeriodBuilder().setHour(8).build(), new PeriodBuilder().build());

    /**
     * Takes count items from an iterator that starts at an inclusive bound on from, and renders
     * each one as its full start, a slash, and the HH:mm of its end. A null item is dropped and
     * the loop keeps going, so asking for more ranges than exist, such as 5 from the two-range
     * intersection, gives only the ranges that do exist.
     */
    private static List<String> starts(Schedule<DateTimeType, Period$Type> schedule, String from, int count) {
        Iterator<Range<DateTimeType, Period$Type>> iterator = schedule.rangesFrom(new Bound<>(at(from), true));
        List<String> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Range<DateTimeType, Period$Type> range = iterator.next();
            // Characters 11 to 16 of an end such as "2024-05-03T17:00:00Z" are "17:00".
            if (range != null) result.add(range.start() + "/" + range.end().toString().substring(11, 16));
        }
        return result;
    }

    @Test
    public void periodGivesTheCurrentThenTheNextRanges() {
        // 12:00 on 3 May lies inside that day's 09:00–17:00 window, so that range comes first,
        // then 4 May. At 18:00 the window is over and the first result is the next day's.
        assertEquals(Arrays.asList("2024-05-03T09:00:00Z/17:00", "2024-05-04T09:00:00Z/17:00"), starts(daily, "2024-05-03T12:00:00", 2));
        assertEquals(Arrays.asList("2024-05-04T09:00:00Z/17:00"), starts(daily, "2024-05-03T18:00:00", 1));
    }

    @Test
    public void unionOrdersTheRangesOfItsChildren() throws RangeOrderException {
        // The one-off 20:00–21:00 range is listed first in the children, but it comes out in start
        // order, between the daily ranges of 3 and 4 May.
        Schedule<DateTimeType, Period$Type> union = new ScheduleUnion<>(Arrays.asList(range("2024-05-03T20:00:00", "2024-05-03T21:00:00"), daily));
        assertEquals(Arrays.asList("2024-05-03T09:00:00Z/17:00", "2024-05-03T20:00:00Z/21:00", "2024-05-04T09:00:00Z/17:00"),
                starts(union, "2024-05-03T10:00:00", 3));
    }

    @Test
    public void intersectionKeepsTheOverlap() throws RangeOrderException {
        Schedule<DateTimeType, Period$Type> intersection = new ScheduleIntersection<>(Arrays.asList(daily, range("2024-05-03T15:00:00", "2024-05-04T10:00:00")));
        // The overlap with 3 May's 09:00–17:00 is 15:00–17:00 and with 4 May's is 09:00–10:00. 1
        // and 2 May don't meet the range, so 5 requests give 2 ranges.
        assertEquals(Arrays.asList("2024-05-03T15:00:00Z/17:00", "2024-05-04T09:00:00Z/10:00"), starts(intersection, "2024-05-01T00:00:00", 5));
    }

    @Test
    public void limitSkipsAndCountsFromEitherEnd() throws RangeOrderException {
        Schedule<DateTimeType, Period$Type> three = new ScheduleUnion<>(Arrays.asList(range("2024-05-01T01:00:00", "2024-05-01T02:00:00"),
                range("2024-05-02T01:00:00", "2024-05-02T02:00:00"), range("2024-05-03T01:00:00", "2024-05-03T02:00:00")));
        // With true, the skip and the count run from the first range: skipping 1 of the three and
        // keeping 1 leaves only 2 May. With false they run from the last range, so keeping 2 gives
        // 2 and 3 May.
        assertEquals(Arrays.asList("2024-05-02T01:00:00Z/02:00"), starts(new ScheduleLimit<>(three, true, 1, 1), "2024-04-01T00:00:00", 3));
        assertEquals(Arrays.asList("2024-05-02T01:00:00Z/02:00", "2024-05-03T01:00:00Z/02:00"), starts(new ScheduleLimit<>(three, false, 0, 2), "2024-04-01T00:00:00", 3));
        // no limit keeps all but the skipped ones
        assertEquals(Arrays.asList("2024-05-01T01:00:00Z/02:00", "2024-05-02T01:00:00Z/02:00"), starts(new ScheduleLimit<>(three, false, 1, 0), "2024-04-01T00:00:00", 3));
        // A limit also caps an endless periodic schedule: it keeps two daily ranges from the
        // bound, starting with the one in progress at 10:00, and the third request gets null.
        assertEquals(Arrays.asList("2024-05-03T09:00:00Z/17:00", "2024-05-04T09:00:00Z/17:00"), starts(new ScheduleLimit<>(daily, true, 0, 2), "2024-05-03T10:00:00", 3));
    }

    @Test
    public void rangesMustNotEndBeforeTheyStart() throws RangeOrderException {
        assertThrows(RangeOrderException.class, () -> new Range<>(at("2024-05-02T00:00:00"), at("2024-05-01T00:00:00")));
        // A range that lies wholly before the bound yields null on the very first next().
        assertNull(range("2024-05-01T01:00:00", "2024-05-01T02:00:00").rangesFrom(new Bound<>(at("2024-06-01T00:00:00"), true)).next());
    }
}
