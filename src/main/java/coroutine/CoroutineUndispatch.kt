/*
 * Runs a suspend block directly on the calling thread, with no dispatch, until it first suspends
 * or finishes. startUndispatched sets the completion context's thread-context elements around the
 * start and passes an immediate result or a start failure to the completion. runUndispatched turns
 * the block's outcome into a suspending caller's return value: COROUTINE_SUSPENDED, the scope's
 * final value, or a thrown cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

@PublishedApi
internal fun <R, T> (suspend R.() -> T).startUndispatched(receiver: R, completion: Continuation<T>) {
    // Debug probes may wrap the completion here, and the returned continuation is the one resumed
    // below.
    val caller = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, caller)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // The coroutine failed to start, so its completion receives the exception
        caller.resumeWithException(e)
        return
    }
    // A non-suspended value means the block finished synchronously, so nothing else will resume
    // the continuation.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        caller.resume(value as T)
    }
}

@PublishedApi
internal fun <T, R> runUndispatched(scope: ScopeCoroutine<in T>, receiver: R, block: suspend R.() -> T): Any? {
    @Suppress("UNCHECKED_CAST")
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED // early return for suspended state
    }
    val state = scope.makeCompletingOnce(result)
    // While children still run the outcome is not yet known, so the caller is told to suspend.
    if (state == COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED // waiting for children, return suspended
    if (state is CompletedExceptionally) throw state.cause
    return state.unboxState()
}
