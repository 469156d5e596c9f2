/*
 * Starts coroutines via their context's interceptor with a cancellable resume of Unit, so the
 * body's first step runs on the dispatcher rather than inline. If starting throws, each function
 * resumes a continuation with the exception and then rethrows it to the caller as well.
 */
@file:OptIn(InternalCoroutinesApi::class)

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

@PublishedApi
internal fun startCoroutine(
    completion: Continuation<Unit>,
    parentContext: Continuation<*>
) {
    try {
        completion.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        parentContext.resumeWithException(e)
        throw e
    }
}

@PublishedApi
internal fun <R, T> (suspend R.() -> T).startCoroutineCatching(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // onCancellation is handed on to the cancellable resume.
        createCoroutineUnintercepted(receiver, completion)
            .intercepted()
            .resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        throw e
    }
}
