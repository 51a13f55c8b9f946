package com.garlano.mytuner_podcasts_android.api.body

import com.google.gson.annotations.SerializedName

/**
 * Gson body that serializes the fields under the snake_case names given by SerializedName.
 */
class FavoritePodcastBody(podcastId: Long, timestamp: Long, nOrd: Long) {

    @SerializedName("podcast")
    private val podcastId: Long = podcastId
    @SerializedName("timestamp")
    private val timestamp: Long = timestamp
    /**
     * Sent as "n_ord"; the JSON key must match what the server expects, not the field name.
     */
    @SerializedName("n_ord")
    private val nOrd: Long = nOrd

    /**
     * Equality uses all three fields, so two favorites differing only in timestamp are not equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is FavoritePodcastBody -> podcastId == other.podcastId &&
                                            timestamp == other.timestamp &&
                                            nOrd == other.nOrd
            else -> false
        }
    }

    /**
     * Folds each 64-bit value into 32 bits so high bits affect the hash. Example: podcastId
     * 4294967297 (2^32 + 1) gives 1 xor 1 = 0 for its first term.
     */
    override fun hashCode(): Int {
        /* podcastId is a 64bit long -> fold both halves into one int */
        var result = (podcastId xor (podcastId ushr 32)).toInt()

        /* timestamp is a 64bit long -> fold both halves into one int */
        result = 31 * result + (timestamp xor (timestamp ushr 32)).toInt()

        /* nOrd is a 64bit long -> fold both halves into one int */
        result = 31 * result + (nOrd xor (nOrd ushr 32)).toInt()

        return result
    }

    /**
     * The output uses m-prefixed labels that differ from the field names.
     */
    override fun toString(): String {
        return "FavoritePodcastBody(mPodcastId=$podcastId, mTimestamp=$timestamp, mNOrd=$nOrd)"
    }
}
