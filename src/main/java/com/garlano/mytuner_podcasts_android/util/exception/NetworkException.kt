/*
 * No message or cause; callers can tell it apart only by type.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class NetworkException : Throwable()
