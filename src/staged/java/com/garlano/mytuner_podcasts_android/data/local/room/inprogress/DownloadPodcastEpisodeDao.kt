package com.garlano.mytuner_podcasts_android.data.local.room.inprogress

import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.offline.DownloadPodcastEpisode
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.BasicVerticalEpisodePOJO
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedDownloadedEpisodePOJO
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode

interface DownloadPodcastEpisodeDao {

    fun insert(download: DownloadPodcastEpisode)

    /**
     * The return type is non-null, so callers get no null result to test for an unknown episode
     * id.
     */
    fun findDownloadByEpisodeId(episodeId: Long): DownloadPodcastEpisode

    fun setDownloaded(episodeId: Long, downloaded: Boolean)

    /**
     * Vararg allows inserting any number of downloads in one call, including none.
     */
    fun insertAll(vararg downloads: DownloadPodcastEpisode)

    fun getAllDownloads(): List<MinifiedDownloadedEpisodePOJO>

    fun findEpisodeById(episodeId: Long): BasicVerticalEpisodePOJO

    fun getAllDownloadDetails(): List<BasicVerticalEpisodePOJO>

    fun getDownloadedEpisodeIds(): List<Long>

    /**
     * Returns the episode model, not the download entity, for status lookups.
     */
    fun getDownloadStatus(episodeId: Long): PodcastEpisode

}
