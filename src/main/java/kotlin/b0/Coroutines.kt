package kotlin.b0

import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * Creates a coroutine from this function with [receiver] and [completion] and resumes it with Unit.
 */
public fun <R, T> (suspend R.() -> T).startCoroutine(
    receiver: R,
    completion: d_2<T>
) {
    // intercepted() lets the context's interceptor, if any, dispatch the first resume.
    createCoroutineUnintercepted(receiver, completion).intercepted().a(Result.success(Unit))
}
