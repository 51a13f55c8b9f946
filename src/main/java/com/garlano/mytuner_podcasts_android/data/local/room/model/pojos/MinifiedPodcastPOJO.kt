package com.garlano.mytuner_podcasts_android.data.local.room.model.pojos

/**
 * isSubscribed is nullable, so null is a third state besides true and false.
 */
data class MinifiedPodcastPOJO (
        val id: Long, val name: String, val artistName: String, val image_url_small: String, val image_url_large: String, var isSubscribed: Boolean?)
