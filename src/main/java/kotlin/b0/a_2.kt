package kotlin.b0

import kotlin.coroutines.CoroutineContext

/**
 * Partial implementation of [CoroutineContext.Element].
 */
public abstract class a_2(public override val key: CoroutineContext.Key<*>) : CoroutineContext.Element
