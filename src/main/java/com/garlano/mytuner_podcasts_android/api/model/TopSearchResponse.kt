/*
 * A country's popular search terms, plus BaseResponse's success and error fields.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

data class TopSearchResponse(
        @SerializedName("top_searches")
        val topSearches: List<TopSearch>
): BaseResponse()
