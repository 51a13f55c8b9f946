/*
 * Reads the top key as a podcast list, which may be null.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

data class TopCountryPodcast(
        @SerializedName("top")
        val podcasts: List<Podcast>?
): BaseResponse()
