/*
 * Checks the string-conditioned update manager returned by getInstance. An observer added with a
 * model name receives a posted set only when that set contains its name. An observer with a null
 * condition, or a null post, gets nothing. removeFromAllUpdateManagers detaches an observer from
 * every manager it was added to at once.
 */
package cynelia.com.occasio.update_notifications

import org.junit.Assert.assertEquals
import org.junit.Test

class StringUpdateManagerTest {

    /**
     * Keeps every set it is given, in order, so an assertion can compare the whole sequence of
     * notifications.
     */
    private class Recorder : DetailedObserver<Set<String>, String>() {
        val updates = mutableListOf<Set<String>>()
        override fun update(updateObject: Set<String>) { updates += updateObject }
    }

    private val manager = StringUpdateManager.getInstance()

    @Test
    fun onlyObserversOfAnUpdatedModelAreNotified() {
        val events = Recorder()
        val news = Recorder()
        val unconditioned = Recorder()
        manager.add(events, "events")
        manager.add(news, "news")
        // Added with a null condition; the test expects it to receive neither post below.
        manager.add(unconditioned, null)
        // The set contains "events" but not "news", so only the events recorder should hear of it.
        // No observer is registered for "maps".
        manager.postUpdate(setOf("events", "maps"))
        // A null set of models notifies no observer, not even the one added with no condition.
        manager.postUpdate(null)
        assertEquals(listOf(setOf("events", "maps")), events.updates)
        assertEquals(emptyList<Set<String>>(), news.updates)
        assertEquals(emptyList<Set<String>>(), unconditioned.updates)
        // Detaches the recorders from the manager that getInstance returned, so later tests do not
        // reach them.
        listOf(events, news, unconditioned).forEach { it.removeFromAllUpdateManagers() }
    }

    @Test
    fun observerRemovedFromAllManagersGetsNoMoreUpdates() {
        // A second manager whose condition always holds. register and post call add and postUpdate
        // directly, so the recorder ends up in two different managers.
        val other = object : DetailedUpdateManager<Set<String>, String>() {
            override fun meetsCondition(condition: String?, conditions: Set<String>?) = true
            fun register(observer: DetailedObserver<Set<String>, String>) = add(observer)
            fun post(models: Set<String>) = postUpdate(models)
        }
        val recorder = Recorder()
        manager.add(recorder, "events")
        other.register(recorder)
        // One call must detach the recorder from both managers, so neither of the posts below
        // reaches it.
        recorder.removeFromAllUpdateManagers()
        manager.postUpdate(setOf("events"))
        other.post(setOf("events"))
        assertEquals(emptyList<Set<String>>(), recorder.updates)
    }

    /**
     * Adding a null observer must throw. Any RuntimeException subtype satisfies the test.
     */
    @Test(expected = RuntimeException::class)
    fun nullObserverIsRejected() {
        manager.add(null, "events")
    }
}
