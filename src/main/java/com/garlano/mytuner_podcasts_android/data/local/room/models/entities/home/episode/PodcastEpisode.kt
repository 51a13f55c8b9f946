/*
 * One stored episode keyed by its own id, with podcastId naming its podcast; publishDate is kept
 * as text beside a numeric parsedDate.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.episode

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PodcastEpisode(
    @PrimaryKey
    var episodeId: Long,
    var podcastId: Long,
    var title: String,
    var mediaUrl: String,
    var duration: Int,
    var publishDate: String,
    var parsedDate: Long,
    var isExplicit: Boolean
)
