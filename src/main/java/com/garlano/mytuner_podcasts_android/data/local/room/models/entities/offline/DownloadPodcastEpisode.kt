package com.garlano.mytuner_podcasts_android.data.local.room.models.entities.offline

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class DownloadPodcastEpisode (
    @PrimaryKey
    var episode_id: Long,
    var timestamp: Long) {

    /**
     * Starts at 0 for a new download; kept outside the constructor so it is not part of equals or
     * copy.
     */
    var progress: Int = 0
    var isPaused: Boolean = false
}
