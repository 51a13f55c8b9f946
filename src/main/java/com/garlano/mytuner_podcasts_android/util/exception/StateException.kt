/*
 * Message-only throwable; the caller supplies the text and no cause is kept.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class StateException(message: String) : Throwable(message)
