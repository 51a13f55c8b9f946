/*
 * Wraps the given throwable as cause and reuses its message text.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class NetworkException2(cause: Throwable) : Throwable(cause.message, cause)
