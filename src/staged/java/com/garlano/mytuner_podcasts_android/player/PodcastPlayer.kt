package com.garlano.mytuner_podcasts_android.player

import com.garlano.mytuner_podcasts_android.api.model.Country

/**
 * setPodcast takes a Country model as its argument, the same type PlayerState stores as its
 * podcast.
 */
interface PodcastPlayer {
    fun setPodcast(podcast: Country)

    fun isPaused(): Boolean
}
