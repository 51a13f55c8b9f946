package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * The device's favourites after a sync, with the time of the sync.
 */
data class FavoritesResponse(
        @SerializedName("favorites")
        val favorites: List<FavoritesPodcastResponse>?,
        @SerializedName("timestamp")
        val timestamp: Long
): BaseResponse()
