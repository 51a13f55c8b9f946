/*
 * Converts API podcast and top-chart models into Room POJOs, copying ids, names and image URLs
 * field by field and setting the favorite flag. The single-podcast mapping takes favorite from the
 * caller, while both chart mappings produce a list with one POJO per chart entry.
 */
package com.garlano.mytuner_podcasts_android.util

import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.GenericVerticalListPodcastPOJO
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedEpisodePOJO
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.api.model.TopCountryEpisode
import com.garlano.mytuner_podcasts_android.api.model.TopCountryPodcast

object PodcastEntityMapper {
    fun toPodcastEntity(podcast: Podcast, favorite: Boolean): GenericVerticalListPodcastPOJO {
        return GenericVerticalListPodcastPOJO(
            podcast.id, podcast.name, podcast.artistName, podcast.imageUrlSmall, favorite)
    }

    fun toPodcastEntities(from: TopCountryPodcast): List<MinifiedPodcastPOJO> {
        // A null podcast list yields an empty list, and chart entries always start with favorite
        // false.
        return from.podcasts.orEmpty().map {
            MinifiedPodcastPOJO(
                it.id, it.name, it.artistName, it.imageUrlSmall, it.imageUrlLarge,
                false )
        }
    }

    fun toEpisodeEntities(from: TopCountryEpisode): List<MinifiedEpisodePOJO> {
        return from.episodes.orEmpty().map {
            // The !! assertions make a single entry without a podcast or episode throw
            // NullPointerException and end the whole mapping, rather than skip that entry.
            MinifiedEpisodePOJO(
                it.podcast!!.imageUrlSmall, it.podcast.imageUrlLarge, it.podcast.id, it.episode!!.episodeId, it.episode.title,
                false )
        }
    }
}
