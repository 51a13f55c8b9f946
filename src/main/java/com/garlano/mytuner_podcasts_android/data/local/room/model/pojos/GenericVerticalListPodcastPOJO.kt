/*
 * Podcast fields are fixed; only isSubscribed can be reassigned after construction.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.model.pojos

data class GenericVerticalListPodcastPOJO(val id: Long, val name: String, val artist_name: String, val image_url_small: String, var isSubscribed: Boolean)
