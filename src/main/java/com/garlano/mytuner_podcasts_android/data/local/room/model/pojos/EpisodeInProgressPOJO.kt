package com.garlano.mytuner_podcasts_android.data.local.room.model.pojos

/**
 * watch_percentage is a Float, duration a Long, and all seven fields are non-null.
 */
data class EpisodeInProgressPOJO (
        val image_url_small_podcast : String, val image_url_large_podcast : String, val id_podcast: Long, val id_episode: Long, val title_episode: String, val watch_percentage: Float, val duration: Long)
