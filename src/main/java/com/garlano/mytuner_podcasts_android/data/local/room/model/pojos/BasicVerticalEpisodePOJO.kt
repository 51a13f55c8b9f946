/*
 * Flattens podcast and episode fields into one immutable row; only url is nullable.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.model.pojos

data class BasicVerticalEpisodePOJO(
    val id_podcast: Long, val name_podcast: String, val image_url_small_podcast: String,
    val url: String?, val id_episode: Long, val title_episode: String, val download_flag: Boolean
)
