package com.garlano.mytuner_podcasts_android.data.local.room.model.pojos

/**
 * Like EpisodeInProgressPOJO minus progress and duration, plus a non-null downloadFlag.
 */
data class MinifiedEpisodePOJO (
        val imageUrlSmall: String, val imageUrlLarge: String, val podcastId: Long, val episodeId: Long, val episodeTitle: String, val downloadFlag: Boolean)
