/*
 * Genres of one country, plus BaseResponse's success and error fields.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

data class CategoryGenresResponse(
        @SerializedName("genres")
        val genres: List<Genre>
): BaseResponse()
