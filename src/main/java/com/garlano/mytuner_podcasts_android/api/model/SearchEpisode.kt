/*
 * Pairs a found episode with its podcast; either side may be null.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

data class SearchEpisode(
    @SerializedName("podcast") val podcast: Podcast?,
    @SerializedName("episode") val episode: PodcastEpisode?
)
