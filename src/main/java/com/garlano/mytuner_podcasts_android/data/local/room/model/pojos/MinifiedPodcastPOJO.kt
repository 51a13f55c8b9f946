/*
 * All fields are fixed except isSubscribed, which is reassignable and may be null.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.model.pojos

data class MinifiedPodcastPOJO (
        val id: Long, val name: String, val artistName: String, val imageUrlSmall: String, val imageUrlLarge: String, var isSubscribed: Boolean?)
