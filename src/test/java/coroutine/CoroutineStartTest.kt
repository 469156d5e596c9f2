/*
 * Checks the package's coroutine start helpers using Recorder, a continuation that keeps the
 * Result it is resumed with. Every test asserts straight after the start call, so the block must
 * already have run to completion by the time that call returns.
 */
package coroutine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.createCoroutine
import kotlinx.coroutines.Dispatchers

class CoroutineStartTest {

    private class Recorder<T> : Continuation<T> {
        var result: Result<T>? = null
        override val context = Dispatchers.Unconfined
        override fun resumeWith(result: Result<T>) { this.result = result }
    }

    @Test
    fun startCoroutineRunsTheCreatedCoroutine() {
        val done = Recorder<Unit>()
        var ran = false
        // createCoroutine only builds the coroutine around done; ran and done change only once
        // startCoroutine runs it.
        startCoroutine(suspend { ran = true }.createCoroutine(done), Recorder<Unit>())
        assertTrue(ran)
        assertTrue(done.result!!.isSuccess)
    }

    @Test
    fun startCoroutineCatchingDeliversTheBlocksResult() {
        val done = Recorder<Int>()
        // The receiver string becomes this inside the block, so it returns the length of "four",
        // which is 4.
        val block: suspend String.() -> Int = { length }
        block.startCoroutineCatching("four", done)
        assertEquals(4, done.result!!.getOrThrow())
    }

    @Test
    fun startUndispatchedRunsAtOnceAndPassesFailuresToTheCompletion() {
        val done = Recorder<Int>()
        val block: suspend String.() -> Int = { length }
        block.startUndispatched("abc", done)
        assertEquals(3, done.result!!.getOrThrow())
        val failed = Recorder<Int>()
        // The thrown exception reaches failed as a failed Result instead of escaping from
        // startUndispatched.
        val failing: suspend String.() -> Int = { throw IllegalStateException(this) }
        failing.startUndispatched("bad", failed)
        assertEquals("bad", failed.result!!.exceptionOrNull()!!.message)
    }
}
