package com.garlano.mytuner_podcasts_android.util

import com.garlano.mytuner_podcasts_android.api.model.HomeTab
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.HomeTabEntity
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.episode.PodcastEpisodeEntity
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast.PodcastEntity
import com.garlano.mytuner_podcasts_android.data.local.room.models.type_converts.HomeTabTypeConverter.HomeTabType

/**
 * Maps API models to Room entities; each call builds a new entity from the fields given.
 */
object RoomEntityMapper {

    fun toHomeTabEntity(homeTab: HomeTab): HomeTabEntity =
        HomeTabEntity(
            homeTab.name, homeTab.tabKey,
            when {
                homeTab.name == "RECENTS" ->
                    HomeTabType.EPISODE_RECENT

                homeTab.name == "FAVORITES" ->
                    HomeTabType.PODCAST_FAVORITE

                homeTab.items.isEmpty() -> HomeTabType.EMPTY

                // Only the first item decides the tab type; a non-null duration marks an episode
                // list.
                homeTab.items.first().duration != null ->
                    HomeTabType.EPISODE

                else -> HomeTabType.PODCAST
            }
        )


    fun toPodcastEntity(podcast: Podcast): PodcastEntity =
        podcast.run {
            PodcastEntity(
                this.podcastId, this.name, this.artistName,
                this.imageUrlSmall, this.imageUrlLarge,
                this.description, this.nSubscribers, this.nEpisodes
            )
        }


    /**
     * The row is linked to the podcastId argument rather than to anything read from the episode.
     */
    fun toEpisodeEntity(episode: PodcastEpisode, podcastId: Long): PodcastEpisodeEntity =
        episode.run {
            PodcastEpisodeEntity(
                this.episodeId, podcastId, this.title,
                this.mediaUrl, this.duration, this.publishDate,
                this.parsedDate, this.isExplicit
            )
        }
}
