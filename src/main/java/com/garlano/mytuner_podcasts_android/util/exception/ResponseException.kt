/*
 * Carries no message or cause; its class alone identifies the failure.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class ResponseException : Throwable()
