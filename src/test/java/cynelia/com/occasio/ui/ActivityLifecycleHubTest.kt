/*
 * Checks that the shared ActivityLifecycleHub passes a DelegateActivity's lifecycle calls to a
 * listener only while it is registered. A Recorder logs each callback's name. A listener added
 * while an activity is started is first told of the start, and one added when none is started is
 * told nothing.
 */
package cynelia.com.occasio.ui

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A DelegateActivity with nothing added, so Robolectric can build and run one.
 */
class PlainDelegateActivity : DelegateActivity()

@RunWith(RobolectricTestRunner::class)
class ActivityLifecycleHubTest {
    /**
     * Appends one name per callback to the list it is given, so the tests can compare the order of
     * calls.
     */
    private class Recorder(val calls: MutableList<String>) : ActivityLifecycleHub.LifecycleListener {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { calls += "result" }
        override fun onCreate(activity: DelegateActivity) { calls += "create" }
        override fun onDestroy(activity: DelegateActivity) { calls += "destroy" }
        override fun onPause(activity: DelegateActivity) { calls += "pause" }
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) { calls += "permissions" }
        override fun onResume(activity: DelegateActivity) { calls += "resume" }
        override fun onStart(activity: DelegateActivity) { calls += "start" }
        override fun onStop(activity: DelegateActivity) { calls += "stop" }
    }

    @Test
    fun activityLifecycleReachesListenersUntilRemoved() {
        val calls = mutableListOf<String>()
        val recorder = Recorder(calls)
        val hub = ActivityLifecycleHub.getInstance()
        hub.addListener(recorder)
        // setup drives the activity through create, start and resume while the recorder is
        // registered.
        val controller = Robolectric.buildActivity(PlainDelegateActivity::class.java).setup()
        controller.pause().stop()
        hub.removeListener(recorder)
        // The destroy call comes after removal, so destroy is absent from the list.
        controller.destroy()
        assertEquals(listOf("create", "start", "resume", "pause", "stop"), calls)
    }

    @Test
    fun listenerAddedWhileAnActivityIsStartedIsToldSo() {
        val calls = mutableListOf<String>()
        val controller = Robolectric.buildActivity(PlainDelegateActivity::class.java).setup()
        val hub = ActivityLifecycleHub.getInstance()
        val recorder = Recorder(calls)
        // Added after setup, this recorder hears only a start for the running activity, not create
        // or resume.
        hub.addListener(recorder)
        controller.pause().stop()
        hub.removeListener(recorder)
        // none is started now
        val late = Recorder(calls)
        // With the activity stopped, adding and removing late records nothing.
        hub.addListener(late)
        hub.removeListener(late)
        assertEquals(listOf("start", "pause", "stop"), calls)
    }
}
