/*
 * The languages list, plus BaseResponse's success and error fields.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

data class LanguagesResponse(
        @SerializedName("languages")
        val languages: List<Language>
): BaseResponse()
