package kotlin.b0

import kotlin.coroutines.CoroutineContext

/**
 * Interface representing a continuation after a suspension point that takes a value of type `T`.
 */
public interface d_2<in T> {
    /**
     * The context of the coroutine that corresponds to this continuation.
     */
    public val context: CoroutineContext

    /**
     * Resumes the corresponding coroutine with [result].
     */
    public fun a(result: Result<T>)
}
