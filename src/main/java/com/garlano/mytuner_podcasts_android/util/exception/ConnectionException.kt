/*
 * Plain throwable built from a message string alone, with no cause.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class ConnectionException(message: String) : Throwable(message)
