/*
 * Pairs a podcast id with a timestamp and nOrd, all three reassignable.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.model.entities.favorites

data class PodcastFavorite(
    var podcastId: Long,
    var timestamp: Long,
    var nOrd: Long
)
