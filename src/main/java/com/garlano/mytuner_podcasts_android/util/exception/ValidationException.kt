/*
 * Built from a caller-supplied message string, with no underlying cause.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class ValidationException(message: String) : Throwable(message)
