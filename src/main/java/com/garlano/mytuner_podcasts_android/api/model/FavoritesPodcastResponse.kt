package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * A favourite as the server keeps it; same keys as FavoritePodcastBody.
 */
data class FavoritesPodcastResponse(
        @SerializedName("podcast")
        val podcastId: Long,
        @SerializedName("timestamp")
        val timestamp: Long,
        @SerializedName("n_ord")
        val nOrd: Int
)
