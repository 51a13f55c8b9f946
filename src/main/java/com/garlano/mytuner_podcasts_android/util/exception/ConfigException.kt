/*
 * Keeps the wrapped throwable as cause; message copied from it, possibly null.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class ConfigException(cause: Throwable) : Throwable(cause.message, cause)
