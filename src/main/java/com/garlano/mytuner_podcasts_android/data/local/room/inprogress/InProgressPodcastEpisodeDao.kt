package com.garlano.mytuner_podcasts_android.data.local.room.inprogress

import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.offline.InProgressPodcastEpisode
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.EpisodeInProgressPOJO

interface InProgressPodcastEpisodeDao {

    fun insert(inProgress: InProgressPodcastEpisode)

    /**
     * Nullable: returns null when the episode has no saved progress.
     */
    fun findByEpisodeId(episodeId: Long): EpisodeInProgressPOJO?

    fun deleteById(episodeId: Long)

    fun updateProgress(episodeId: Long, progress: Float)

    /**
     * getAllInProgress and getAllInProgressDetails return the same element type.
     */
    fun getAllInProgress(): List<EpisodeInProgressPOJO>

    fun getAllInProgressDetails(): List<EpisodeInProgressPOJO>

}
