/*
 * Pairs a podcast's detail with related podcasts in one response; either nullable part may be
 * absent.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

data class PodcastDetailAndRelatedPodcasts(
        @SerializedName("podcast_detail")
        val podcastDetail: PodcastDetail?,
        @SerializedName("related_podcasts")
        val relatedPodcasts: List<Podcast>?
): BaseResponse()
