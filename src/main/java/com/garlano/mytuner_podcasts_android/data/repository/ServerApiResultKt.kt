package com.garlano.mytuner_podcasts_android.data.repository

fun <T : Any, K> ServerApiResult<T>.convertToGenericViewResult(dataConvertion: (T) -> K) :
        GenericViewResult<K> {
    // The when is exhaustive over the sealed class, so adding a new case makes this stop compiling
    // until it is mapped.
    return when (this) {
        is ServerApiResult.Ok<T> -> {
            // A throw from dataConvertion is caught and returned as Error rather than propagated.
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
