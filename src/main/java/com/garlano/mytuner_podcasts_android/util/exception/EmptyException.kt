/*
 * Throwable with neither message nor cause; only its type carries meaning.
 */
package com.garlano.mytuner_podcasts_android.util.exception

class EmptyException : Throwable()
