/*
 * Holds an episode with the same keys as PodcastEpisode plus a summary.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike PodcastEpisode, its text fields are nullable, so callers must handle a missing title, URL
 * or date text.
 */
data class PodcastEpisodeWithDetail(
        @SerializedName("podcast_id") val podcastId: Long,
        @SerializedName("episode_id") val episodeId: Long,
        @SerializedName("title") val title: String?,
        @SerializedName("media_url") val mediaUrl: String?,
        @SerializedName("duration") val duration: Int,
        @SerializedName("publish_date") val publishDate: String?,
        @SerializedName("parsed_date") val parsedDate: Long,
        @SerializedName("is_explicit") val isExplicit: Boolean,
        @SerializedName("summary") val summary: String?
)
