package tasks

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric: the Tasks API touches android.os classes.
@RunWith(RobolectricTestRunner::class)
class TaskAwaitTest {

    @Test
    fun awaitGivesTheResultOfAFinishedOrLaterTask() = runBlocking {
        assertEquals("done", Tasks.forResult("done").await())
        val source = TaskCompletionSource<Int>()
        val pending = async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { source.task.await() }
        source.setResult(7)
        assertEquals(7, pending.await())
    }

    @Test
    fun awaitRethrowsTheTasksFailure() = runBlocking<Unit> { supervisorScope {
        val source = TaskCompletionSource<Int>()
        val pending = async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { source.task.await() }
        source.setException(IllegalStateException("offline"))
        try {
            pending.await()
            fail()
        } catch (e: IllegalStateException) {
            assertEquals("offline", e.message)
        }
    } }
}
