/*
 * Pairs an app codename with a list of podcast ids as a Gson request body under the keys
 * app_codename and podcast_ids. Equality and hashing follow both fields, so the order of the ids
 * counts: [5, 7] and [7, 5] are different bodies.
 */
package com.garlano.mytuner_podcasts_android.api.body

import com.google.gson.annotations.SerializedName

class NewEpisodesBody(mAppCodename: String, mPodcastIds: List<Long>) {

    @SerializedName("app_codename")
    private val appCodename: String = mAppCodename
    @SerializedName("podcast_ids")
    private val podcastIds: List<Long> = mPodcastIds

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is NewEpisodesBody -> {
                appCodename == other.appCodename &&
                podcastIds == other.podcastIds
            }
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = appCodename.hashCode()
        result = 31 * result + podcastIds.hashCode()
        return result
    }

    override fun toString(): String {
        return "NewEpisodes(mAppCodename=$appCodename, mPodcastIds=$podcastIds)"
    }
}
