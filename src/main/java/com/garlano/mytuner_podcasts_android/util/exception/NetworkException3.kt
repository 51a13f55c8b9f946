/*
 * Holds another throwable as cause, exposing that cause's message as its own.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class NetworkException3(cause: Throwable) : Throwable(cause.message, cause)
