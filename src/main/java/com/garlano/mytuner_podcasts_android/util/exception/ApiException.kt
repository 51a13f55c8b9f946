/*
 * Wraps any throwable, copying its message and keeping it as the cause.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class ApiException(cause: Throwable) : Throwable(cause.message, cause)
