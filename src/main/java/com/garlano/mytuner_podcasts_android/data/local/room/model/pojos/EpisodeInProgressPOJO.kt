package com.garlano.mytuner_podcasts_android.data.local.room.model.pojos

/**
 * watchPercentage is a Float, duration a Long, and all seven fields are non-null.
 */
data class EpisodeInProgressPOJO (
        val imageUrlSmall: String, val imageUrlLarge: String, val podcastId: Long, val episodeId: Long, val episodeTitle: String, val watchPercentage: Float, val duration: Long)
