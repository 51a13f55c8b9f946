/*
 * Wraps the outcome of a server call as one sealed type: Ok holds the decoded value with its
 * okhttp Response, four failure kinds hold a Throwable with the Response, and Exception holds only
 * a Throwable. The extension below turns any of these into a GenericViewResult. All constructors
 * are internal, so only code in this module can build these cases.
 */
package com.garlano.mytuner_podcasts_android.data.repository

import okhttp3.Response

/**
 * The out variance lets each failure case extend ServerApiResult<Nothing> and still be used as a
 * ServerApiResult<T> for any T.
 */
sealed class ServerApiResult<out T> {

    class EmptyBodyError internal constructor(
            val exception: Throwable,
            private val response: Response) : ServerApiResult<Nothing>() {

        override fun toString() = "ServerApiResult.EmptyBodyException{$exception}"
    }

    class JSServerError internal constructor(
            val exception: Throwable,
            private val response: Response) : ServerApiResult<Nothing>() {

        override fun toString() = "ServerApiResult.JSServerException{$exception}"
    }

    class ServerNon2xxCodeError internal constructor(
            val exception: Throwable,
            private val response: Response) : ServerApiResult<Nothing>() {

        override fun toString() = "ServerApiResult.ServerNon2XXCodeException{$exception}"
    }

    class Server2xxCodeError internal constructor(
            val exception: Throwable,
            private val response: Response) : ServerApiResult<Nothing>() {

        override fun toString() = "ServerApiResult.Server2XXCodeException{$exception}"
    }

    /**
     * Unlike the failure cases, this case exposes its Response publicly.
     */
    class Ok<T> internal constructor(
            val value: T,
            val response: Response) : ServerApiResult<T>() {

        override fun toString() = "ServerApiResult.Ok{value=$value, response=$response}"
    }

    /**
     * Covers failures where no response object exists, so unlike the other cases it holds no Response.
     */
    class Exception internal constructor(
            val exception: Throwable) : ServerApiResult<Nothing>() {

        override fun toString() = "ServerApiResult.Exception{$exception}"
    }
}

/**
 * The when is an expression over a sealed class, so adding a new case fails to compile until a
 * branch is added here. Every failure case keeps only its throwable, and the Response is dropped.
 */
fun <T : Any, K> ServerApiResult<T>.convertToGenericViewResult(dataConvertion: (T) -> K) :
        GenericViewResult<K> {
    return when (this) {
        is ServerApiResult.Ok<T> -> {
            // A throw from dataConvertion does not escape; it becomes GenericViewResult.Error
            // carrying that throwable.
            try {
                GenericViewResult.Ok(dataConvertion.invoke(this.value))
            } catch (t: Throwable) {
                GenericViewResult.Error(t)
            }
        }
        is ServerApiResult.JSServerError -> GenericViewResult.Error(this.exception)
        is ServerApiResult.EmptyBodyError -> GenericViewResult.Error(this.exception)
        is ServerApiResult.Server2xxCodeError -> GenericViewResult.Error(this.exception)
        is ServerApiResult.ServerNon2xxCodeError -> GenericViewResult.Error(this.exception)
        is ServerApiResult.Exception -> GenericViewResult.Error(this.exception)
    }
}
