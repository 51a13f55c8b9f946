/*
 * Podcast id and name plus episode id and title, all non-null vals.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.model.pojos

data class EpisodeDetailToSharePOJO(
    val id_podcast: Long, val name_podcast: String, val id_episode: Long, val title_episode: String
)
