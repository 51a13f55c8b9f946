/*
 * Wraps a throwable, passing along its message and keeping it as cause.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class DownloadException(cause: Throwable) : Throwable(cause.message, cause)
