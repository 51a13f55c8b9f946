package com.garlano.mytuner_podcasts_android.data.repository

import com.garlano.mytuner_podcasts_android.api.model.BaseResponse
import com.google.gson.Gson
import kotlinx.coroutines.Deferred
import retrofit2.Response

/**
 * Waits for a server call and sorts its outcome into the ServerApiResult cases: no response at
 * all, an HTTP error, a 2xx other than 200, no body, a body whose status says the server refused
 * the call, or the value.
 */
suspend fun <T> awaitResult(deferred: Deferred<Response<T>>): ServerApiResult<T> {
    // Any failure before a response arrives becomes Exception.
    val response = try {
        deferred.await()
    } catch (t: Throwable) {
        return ServerApiResult.Exception(t)
    }
    val raw = response.raw()
    if (!response.isSuccessful) {
        // The server puts the reason in its status body; HTTP's message stands in when it has none.
        val reason = try {
            // A malformed or empty error body is swallowed here, so the HTTP status text is used
            // in its place.
            Gson().fromJson(response.errorBody()?.charStream(), BaseResponse::class.java)?.error
        } catch (t: Throwable) {
            null
        }
        return ServerApiResult.ServerNon2xxCodeError(Throwable(reason ?: "HTTP ${response.code()} ${response.message()}"), raw)
    }
    // isSuccessful covers all of 2xx, so codes such as 201 or 204 land here rather than in Ok.
    if (response.code() != 200) {
        return ServerApiResult.Server2xxCodeError(Throwable("HTTP ${response.code()} ${response.message()}"), raw)
    }
    val body = response.body() ?: return ServerApiResult.EmptyBodyError(Throwable("Empty response"), raw)
    if (body is BaseResponse && !body.success) {
        return ServerApiResult.JSServerError(Throwable(body.error ?: "The server refused the request"), raw)
    }
    return ServerApiResult.Ok(body, raw)
}
