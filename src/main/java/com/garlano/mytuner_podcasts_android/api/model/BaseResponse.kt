package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * Status every server response carries next to its own fields: success is false, with error
 * telling why, when the server refused the call.
 */
open class BaseResponse {
    /**
     * A body without this key reads as a failure, because false is both the default value and what
     * Gson leaves in the field.
     */
    @SerializedName("success")
    var success: Boolean = false
    @SerializedName("error")
    var error: String? = null
}
