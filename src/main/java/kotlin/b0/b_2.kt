package kotlin.b0

import kotlin.coroutines.CoroutineContext

/**
 * Partial implementation of [CoroutineContext.Key] for context elements of type [E].
 */
public abstract class b_2<B : CoroutineContext.Element, E : B>
/**
 * A matches any key given as this key's base; b casts an element to E, or gives null when it is
 * not one.
 */
protected constructor(
    private val a: CoroutineContext.Key<*>,
    private val b: (element: CoroutineContext.Element) -> E?
) : CoroutineContext.Key<E> {
    /**
     * Applies the stored cast function to [element].
     */
    public fun a(element: CoroutineContext.Element): E? = b(element)

    /**
     * Returns `true` when this key itself is sub-key of the [key].
     */
    public fun a(key: CoroutineContext.Key<*>): Boolean = key === this || a === key
}
