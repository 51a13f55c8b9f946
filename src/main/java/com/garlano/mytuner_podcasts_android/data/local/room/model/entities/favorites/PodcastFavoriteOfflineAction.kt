package com.garlano.mytuner_podcasts_android.data.local.room.model.entities.favorites

/**
 * action is fixed at construction, while the other three fields stay reassignable.
 */
data class PodcastFavoriteOfflineAction(
    val action: String,
    var podcastId: Long,
    var timestamp: Long,
    var nOrd: Long
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore status.
     */
    var status = 0
}
