/*
 * Wrapper throwable: message copied from the cause, which stays reachable as cause.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class RequestException(cause: Throwable) : Throwable(cause.message, cause)
