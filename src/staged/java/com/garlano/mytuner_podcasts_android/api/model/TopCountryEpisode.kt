package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * Shares the top key with TopCountryPodcast but holds EpisodeWithPodcast items.
 */
data class TopCountryEpisode(
        @SerializedName("top")
        val mPodcastEpisodes: List<EpisodeWithPodcast>?
): BaseResponse()
