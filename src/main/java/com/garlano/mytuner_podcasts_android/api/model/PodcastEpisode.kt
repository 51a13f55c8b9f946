package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * Text fields are declared non-null, but Gson leaves them null when a key is absent.
 */
data class PodcastEpisode(
    @SerializedName("podcast_id") val mPodcastId: Long,
    @SerializedName("episode_id") val mEpisodeId: Long,
    @SerializedName("title") val mTitle: String,
    @SerializedName("media_url") val mMediaUrl: String,
    @SerializedName("duration") val mDuration: Int,
    @SerializedName("publish_date") val mPublishDate: String,
    @SerializedName("parsed_date") val mParseDate: Long,
    @SerializedName("is_explicit") val mIsExplicit: Boolean
)
