package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * Podcasts and episodes arrive as separate, nullable lists.
 */
data class SearchResult(
    @SerializedName("podcasts") val mPodcasts: List<Podcast>?,
    @SerializedName("episodes") val mEpisodes: List<SearchEpisode>?
): BaseResponse()
