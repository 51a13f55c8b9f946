package com.garlano.mytuner_podcasts_android.data.local.room.model.pojos

/**
 * Like EpisodeInProgressPOJO minus progress and duration, plus a non-null download_flag.
 */
data class MinifiedEpisodePOJO (
        val image_url_small_podcast : String, val image_url_large_podcast : String, val id_podcast: Long, val id_episode: Long, val title_episode: String, val download_flag: Boolean)
