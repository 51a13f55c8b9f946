/*
 * Wrapper whose message and cause both come from the given throwable.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class AuthException(cause: Throwable) : Throwable(cause.message, cause)
