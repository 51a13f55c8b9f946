package com.garlano.mytuner_podcasts_android.data.repository

/**
 * What a repository call hands a screen: the value, or the error whose message the screen shows.
 * Callers match only the case they handle, so it is not sealed.
 */
abstract class GenericViewResult<out T> {

    class Ok<out T>(val value: T) : GenericViewResult<T>() {
        override fun toString() = value.toString()
    }

    class Error<out T>(val exception: Throwable) : GenericViewResult<T>() {
        /**
         * Falls back to the exception's own text when it has no message, so the screen never shows
         * null.
         */
        override fun toString() = exception.message ?: exception.toString()
    }
}
