/*
 * Wraps an underlying throwable; message mirrors it and cause points back to it.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class ServerException(cause: Throwable) : Throwable(cause.message, cause)
