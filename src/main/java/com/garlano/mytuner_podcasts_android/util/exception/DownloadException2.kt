/*
 * Same wrapping shape: message taken from the cause, cause kept for tracing.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class DownloadException2(cause: Throwable) : Throwable(cause.message, cause)
