/*
 * Records one playback of an episode for Gson to serialize. The record holds a connecting date, a
 * start date, the time played, a success flag, and the podcast and episode ids. The connecting
 * date and both ids are fixed at construction. Start date, time played and success can still be
 * changed through the three setters. Because equals and hashCode read those changeable fields,
 * calling a setter on an object already stored in a HashSet or used as a HashMap key leaves it
 * filed under its old hash.
 */
package com.garlano.mytuner_podcasts_android.api.body

import com.google.gson.annotations.SerializedName

class PodcastStatistic(
        mConnectingDate: String,
        mStartDate: String,
        timePlayed: Int,
        success: Boolean,
        podcastId: Long, episodeId: Long) {

    @SerializedName("connecting_date")
    private val connectingDate: String = mConnectingDate
    @SerializedName("start_date")
    private var startDate: String = mStartDate
    @SerializedName("time_played")
    private var timePlayed: Int = timePlayed
    @SerializedName("success")
    private var success: Boolean = success
    @SerializedName("podcast_id")
    private val podcastId: Long = podcastId
    @SerializedName("episode_id")
    private val episodeId: Long = episodeId

    fun setStartDate(startDate: String) {
        this.startDate = startDate
    }

    fun setTimePlayed(timePlayed: Int) {
        this.timePlayed = timePlayed
    }

    fun setSuccess(success: Boolean) {
        this.success = success
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is PodcastStatistic -> {
                connectingDate == other.connectingDate &&
                startDate == other.startDate &&
                timePlayed == other.timePlayed &&
                success == other.success &&
                podcastId == other.podcastId &&
                episodeId == other.episodeId
            }
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = connectingDate.hashCode()
        result = 31 * result + startDate.hashCode()
        // timePlayed is already an Int and is added directly; success counts as 1 when true and 0
        // when false.
        result = 31 * result + timePlayed
        result = 31 * result + (if (success) 1 else 0)

        /* podcastId is a 64bit long -> fold both halves into one int */
        result = 31 * result + (podcastId xor (podcastId ushr 32)).toInt()

        /* episodeId is a 64bit long -> fold both halves into one int */
        result = 31 * result + (episodeId xor (episodeId ushr 32)).toInt()

        return result
    }

    override fun toString(): String {
        return "PodcastStatistic(mConnectingDate=$connectingDate, mStartDate=$startDate, mTimePlayed=$timePlayed, mSuccess=$success, mPodcastId=$podcastId, mEpisodeId=$episodeId)"
    }
}
