/*
 * Builds and holds the set of episodes the player can browse and play. setPlayerPodcastEpisodes
 * calls reset, adds each episode with a running index, then calls close. Each accepted episode is
 * stored twice: as MediaData in a map keyed by its id string, and as a playable MediaItem in a
 * list kept in the order it was accepted. The canAdd flag makes addEpisode ignore calls made
 * outside a reset/close pair. Only episodes of the same podcast as the first one added are kept.
 */
package com.garlano.mytuner_podcasts_android.managers.player.contentcatalogs

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import com.garlano.mytuner_podcasts_android.api.model.PodcastDetail
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import java.util.TreeMap

class PodcastEpisodesInPlayerCatalog {
    /**
     * Keys are ordered as strings, not as numbers: "10" sorts before "9". Iterating
     * getMediaEpisodes therefore need not follow the stored indexes.
     */
    private val mediaEpisodes = TreeMap<String, MediaData>()
    /**
     * Only reset clears this list. A repeated episode id replaces its map entry but still appends
     * another item here.
     */
    val mediaItems = ArrayList<MediaBrowserCompat.MediaItem>()
    /**
     * A value of -1 means no episode has been added since the last reset.
     */
    var podcastId: Long = -1
        private set
    // Episodes are only accepted between reset() and close()
    private var canAdd = false

    fun setPlayerPodcastEpisodes(
            podcastEpisodes: List<PodcastEpisode>,
            podcast: PodcastDetail
    ): Long {
        reset()

        // The index advances for every episode passed in, including ones addEpisode drops. Stored
        // indexes can therefore have gaps.
        var index = 0

        podcastEpisodes.forEach {

            addEpisode(it, podcast, index)

            index++
        }

        close()

        // This is the podcast of the first episode, or -1 for an empty list.
        return podcastId
    }

    fun getPlayerPodcastEpisodeDataListItem(mediaId: String?): PodcastEpisode? {
        return mediaEpisodes[mediaId]?.playerItem
    }

    fun getMediaEpisodes() = mediaEpisodes

    fun getPlayerPodcastEpisodeData(mediaId: String): MediaData? {
        return mediaEpisodes[mediaId]
    }

    fun getEpisodeIndex(mediaId: String): Int {
        // Returns -1 when the id is not in the catalog.
        return if (mediaEpisodes[mediaId] != null) mediaEpisodes[mediaId]!!.index
        else -1
    }


    /**
     * The podcast id is placed in the disc-number key and the list position in the track-number
     * key. Code reading the metadata has to use those keys to get these values back.
     */
    private fun createMediaMetadataCompat(
            episode_id: String,
            podcast_id: Long,
            podcast_name: String,
            episode_name: String,
            artist: String,
            mediaURL: String,
            imageSmallURL: String,
            imageLargeURL: String,
            position_in_player: Long
    ): MediaMetadataCompat? {
        val metadata = MediaMetadataCompat.Builder()
        metadata.run {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, episode_id)
            putLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, podcast_id)
            putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, position_in_player)

            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)

            putString(MediaMetadataCompat.METADATA_KEY_TITLE, episode_name)

            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, mediaURL)

            putString(MediaMetadataCompat.METADATA_KEY_ALBUM, podcast_name)
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, imageSmallURL)
            putString(MediaMetadataCompat.METADATA_KEY_ART_URI, imageLargeURL)
        }
        return metadata.build()
    }

    fun addEpisode(episode: PodcastEpisode, podcast: PodcastDetail, index: Int) {
        if (canAdd) {

            // The first episode added fixes the podcast of the catalog
            if (podcastId < 0)
                podcastId = episode.podcastId

            val mediaId = episode.episodeId.toString() + ""
            val metadata = createMediaMetadataCompat(
                    mediaId,
                    episode.podcastId,
                    podcast.name,
                    episode.title,
                    podcast.artistName,
                    episode.mediaUrl,
                    podcast.imageUrlSmall,
                    podcast.imageUrlLarge,
                    index.toLong()
            )

            // The podcast is already fixed by this point. An episode from any other podcast is
            // dropped without being stored.
            if (metadata == null || podcastId != episode.podcastId)
                return

            // Playback position starts at 0 for every newly added episode.
            mediaEpisodes[mediaId] = MediaData(episode, metadata, index, 0)
            mediaItems.add(MediaBrowserCompat.MediaItem(metadata.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE))
        }
    }

    fun close() {
        canAdd = false
    }

    fun updateSeekBarPositionEpisode(episode_id : String, seek_position_sec : Long) {
        // Does nothing for an id that is not in the catalog.
        mediaEpisodes.get(episode_id)?.current_position = seek_position_sec
    }

    fun reset() {
        // Reopens adding and empties both collections, so a new list never mixes with the old one.
        canAdd = true
        podcastId = -1
        mediaEpisodes.clear()
        mediaItems.clear()
    }

    companion object {
        private val TAG = PodcastEpisodesInPlayerCatalog::class.simpleName
    }
}
