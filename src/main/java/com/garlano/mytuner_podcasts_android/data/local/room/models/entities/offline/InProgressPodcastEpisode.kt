package com.garlano.mytuner_podcasts_android.data.local.room.models.entities.offline

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per episode, since episodeId alone is the key.
 */
@Entity
data class InProgressPodcastEpisode (
    @PrimaryKey
    var episodeId: Long,
    var watchPercentage: Float
)
