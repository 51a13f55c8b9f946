/*
 * Holds one catalog entry: the episode, its built player metadata, its list index and a changeable
 * playback position.
 */
package com.garlano.mytuner_podcasts_android.managers.player.contentcatalogs

import android.support.v4.media.MediaMetadataCompat
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode

data class MediaData(val playerItem: PodcastEpisode, val metadata: MediaMetadataCompat, val index: Int, var current_position : Long)
