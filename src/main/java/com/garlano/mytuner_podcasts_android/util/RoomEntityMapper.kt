/*
 * Converts API models for home tabs, podcasts and episodes into Room entities by copying fields
 * positionally into each entity's constructor. The only derived value is the home tab type.
 */
package com.garlano.mytuner_podcasts_android.util

import com.garlano.mytuner_podcasts_android.api.model.HomeTab
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.HomeTab as HomeTabEntity
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.episode.PodcastEpisode as PodcastEpisodeEntity
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast.Podcast as PodcastEntity
import com.garlano.mytuner_podcasts_android.data.local.room.models.type_converts.HomeTabTypeConverter.HomeTabType

object RoomEntityMapper {

    /**
     * Name checks run before the item checks, so RECENTS and FAVORITES get fixed types even when
     * empty. The isEmpty branch must come before first(), which throws on an empty list.
     */
    fun toHomeTabEntity(homeTab: HomeTab): HomeTabEntity =
        HomeTabEntity(
            homeTab.tabKey, homeTab.name,
            when {
                homeTab.name == "RECENTS" ->
                    HomeTabType.EPISODE_RECENT

                homeTab.name == "FAVORITES" ->
                    HomeTabType.PODCAST_FAVORITE

                homeTab.items.isEmpty() -> HomeTabType.EMPTY

                // Only the first item decides the tab type; an item with an episode marks an episode
                // list.
                homeTab.items.first().episode != null ->
                    HomeTabType.EPISODE

                else -> HomeTabType.PODCAST
            }
        )


    /**
     * Arguments are positional, so reordering the entity constructor's parameters would silently
     * shift fields of the same type.
     */
    fun toPodcastEntity(podcast: Podcast): PodcastEntity =
        podcast.run {
            PodcastEntity(
                this.id, this.name, this.artistName,
                this.imageUrlSmall, this.imageUrlLarge,
                this.description, this.subscriberCount, this.episodeCount
            )
        }


    /**
     * podcastId comes from the caller and links the stored episode row to its podcast.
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
