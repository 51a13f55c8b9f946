package com.garlano.mytuner_podcasts_android.data.local.room.inprogress

import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.offline.InProgressPodcastEpisode
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.EpisodeInProgressPOJO

interface InProgressPodcastEpisodeDao {

    fun insert(inProgress: InProgressPodcastEpisode)

    /**
     * Nullable: returns null when the episode has no saved progress.
     */
    fun getInProgressEpisode(episodeId: Long): EpisodeInProgressPOJO?

    fun delete(episodeId: Long)

    fun updateWatchPercentage(episodeId: Long, progress: Float)

    /**
     * Both lists hold episodes watched up to 98%, most watched first; the top list holds at most 10.
     */
    fun getInProgressEpisodes(): List<EpisodeInProgressPOJO>

    fun getTopInProgressEpisodes(): List<EpisodeInProgressPOJO>

}
