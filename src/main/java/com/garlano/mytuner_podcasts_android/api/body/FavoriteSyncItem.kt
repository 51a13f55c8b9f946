package com.garlano.mytuner_podcasts_android.api.body

import com.google.gson.annotations.SerializedName

/**
 * One favourite change of a sync: the action ("add" or "remove") and the favourite it concerns.
 */
class FavoriteSyncItem(mAction: String) {

    @SerializedName("action")
    private val action: String = mAction
    /**
     * Null until setPodcast is called. With Gson's default settings, a null field is left out, so
     * the item is then sent without a podcast key.
     */
    @SerializedName("podcast")
    private var podcast: FavoritePodcastBody? = null

    fun setPodcast(podcast: FavoritePodcastBody) {
        this.podcast = podcast
    }
}
