/*
 * Just a podcast's id and name, both fixed and non-null.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.model.pojos

data class PodcastDetailToSharePOJO(val id_podcast: Long, val name_podcast: String)
