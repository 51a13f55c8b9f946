/*
 * Yields the wrapped value once; later getContentIfNotHandled calls return null.
 */
package com.garlano.mytuner_podcasts_android.util.event

open class Event<out T>(private val value: T) {
    private var taken = false

    fun getContentIfNotHandled(): T? = if (taken) null else value.also { taken = true }
}
