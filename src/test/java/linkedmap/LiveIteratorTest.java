/*
 * Checks that LinkedMap's live iterator follows changes made after it was created: it skips a
 * removed entry, visits an appended one, and carries on when the head it last returned is removed.
 */
package linkedmap;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.junit.Test;

// In Java because liveIterator() returns a private type that Kotlin cannot name.
public class LiveIteratorTest {

    /**
     * Drains the iterator into the list of its remaining keys.
     */
    private static List<String> rest(Iterator<Map.Entry<String, Integer>> iterator) {
        List<String> keys = new ArrayList<>();
        while (iterator.hasNext()) keys.add(iterator.next().getKey());
        return keys;
    }

    @Test
    public void seesAppendedEntriesAndRestartsAfterTheHeadIsRemoved() {
        LinkedMap<String, Integer> map = new LinkedMap<>();
        map.put("a", 0);
        map.put("b", 1);
        map.put("c", 2);
        Iterator<Map.Entry<String, Integer>> live = map.liveIterator();
        assertEquals("a", live.next().getKey());
        assertEquals("b", live.next().getKey());
        // live last returned b. Removing b and appending d still leads it on to c, then d.
        map.remove("b");
        map.put("d", 3);
        assertEquals(List.of("c", "d"), rest(live));
        Iterator<Map.Entry<String, Integer>> restarted = map.liveIterator();
        restarted.next();
        // a is both the head and the entry restarted last returned. After a is removed, iteration
        // continues with c.
        map.remove("a");
        assertEquals(List.of("c", "d"), rest(restarted));
    }
}
