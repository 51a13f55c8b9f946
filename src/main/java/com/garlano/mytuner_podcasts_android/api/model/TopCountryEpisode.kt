package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * Shares the top key with TopCountryPodcast but holds SearchEpisode items.
 */
data class TopCountryEpisode(
        @SerializedName("top")
        val episodes: List<SearchEpisode>?
): BaseResponse()
