package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * A podcast as lists, searches and home tabs return it; same keys as PodcastDetail.
 */
data class Podcast(
        @SerializedName("podcast_id")
        val id: Long,
        @SerializedName("name")
        val name: String,
        @SerializedName("artist_name")
        val artistName: String,
        @SerializedName("image_url_small")
        val imageUrlSmall: String,
        @SerializedName("image_url_large")
        val imageUrlLarge: String,
        @SerializedName("n_subscribers")
        val subscriberCount: Int,
        @SerializedName("n_episodes")
        val episodeCount: Int,
        @SerializedName("description")
        val description: String?
)
