package com.garlano.mytuner_podcasts_android.data.local.room.model.entities.favorites

/**
 * mAction is fixed at construction, while the other three fields stay reassignable.
 */
data class PodcastFavoriteOfflineAction(
    val mAction: String,
    var mPodcastId: Long,
    var mTimestamp: Long,
    var mNOrd: Long
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore status.
     */
    var status = 0
}
