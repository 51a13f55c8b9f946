package com.garlano.mytuner_podcasts_android.util.event

/**
 * Runs the given block at most once, no matter how often run is called.
 */
class ConsumableEvent<out T>(private val value: T) {

    private var started = false
    fun run(block: (ConsumableEvent<@UnsafeVariance T>, T) -> Unit) {
        if (!started) {
            // Set before calling block, so a run call made from inside block is ignored.
            started = true
            block(this, value)
        }
    }
}
