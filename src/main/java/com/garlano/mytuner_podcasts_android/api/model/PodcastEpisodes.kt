/*
 * Wraps a response's episode list; the list itself may be null.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

data class PodcastEpisodes(
        @SerializedName("episodes")
        val episodes: List<PodcastEpisode>?
): BaseResponse()
