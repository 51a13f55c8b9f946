package com.garlano.mytuner_podcasts_android.data.local.room.models.entities.offline

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class DownloadPodcastEpisode (
    @PrimaryKey
    var episodeId: Long,
    var timestamp: Long) {
    // The table's row id (0 until stored) and whether the download has finished
    var id: Long = 0
    var isCompleted: Boolean = false

    /**
     * Starts at 0 for a new download; kept outside the constructor so it is not part of equals or
     * copy.
     */
    var progress: Int = 0
    var isPaused: Boolean = false
}
