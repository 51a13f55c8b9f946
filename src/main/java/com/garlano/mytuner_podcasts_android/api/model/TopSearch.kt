/*
 * One popular search term, listed inside a TopSearchResponse.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

data class TopSearch(
        @SerializedName("term")
        val term: String
)
