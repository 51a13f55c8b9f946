package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * A genre with the first podcasts of its list, shown as the genre's pictures.
 */
data class Genre(
        @SerializedName("genre_id")
        val genreId: Long,
        @SerializedName("name")
        val name: String,
        @SerializedName("top4")
        val top4: List<Podcast>
)
