/*
 * Holds one podcast's metadata as Gson reads it, each property bound to its snake_case JSON key.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * All eight properties are non-null with no defaults, so direct construction must supply every
 * value.
 */
data class PodcastDetail(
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
        val description: String
)
