/*
 * Wraps a caught throwable; its message is the cause's message, null included.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class IoException(cause: Throwable) : Throwable(cause.message, cause)
