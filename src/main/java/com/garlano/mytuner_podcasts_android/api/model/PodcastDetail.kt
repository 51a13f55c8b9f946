package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection, so a missing JSON key leaves a field null despite its
 * non-null type.
 */
data class PodcastDetail(
        @SerializedName("podcast_id")
        val mId: Long,
        @SerializedName("name")
        val mName: String,
        @SerializedName("artist_name")
        val mArtistName: String,
        @SerializedName("image_url_small")
        val mImageUrlSmall: String,
        @SerializedName("image_url_large")
        val mImageUrlLarge: String,
        @SerializedName("n_subscribers")
        val mNSubscribers: Int,
        @SerializedName("n_episodes")
        val mNEpisodes: Int,
        @SerializedName("description")
        val mDetailDescription: String
)
