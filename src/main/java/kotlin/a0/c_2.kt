package kotlin.a0

/**
 * Returns the greater of the given values, or [a] when they are equal.
 */
public fun <T: Comparable<T>> b(a: T, b: T): T = if (a >= b) a else b
