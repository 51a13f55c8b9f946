/*
 * Wraps a throwable, exposing its message and retaining it in the chain.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class PlaybackException(cause: Throwable) : Throwable(cause.message, cause)
