package com.garlano.mytuner_podcasts_android.data.local.room.inprogress

import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.offline.DownloadPodcastEpisode
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.BasicVerticalEpisodePOJO
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedDownloadedEpisodePOJO
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode

interface DownloadPodcastEpisodeDao {

    fun insert(download: DownloadPodcastEpisode)

    /**
     * Null for an episode id with no download.
     */
    fun findDownloadByEpisodeId(episodeId: Long): DownloadPodcastEpisode?

    fun setDownloaded(episodeId: Long, downloaded: Boolean)

    /**
     * Vararg allows deleting any number of downloads in one call, including none.
     */
    fun delete(vararg downloads: DownloadPodcastEpisode)

    fun getAllDownloads(): List<BasicVerticalEpisodePOJO>

    fun getDownloadedEpisode(episodeId: Long): PodcastEpisode?

    fun getAllDownloadDetails(): List<MinifiedDownloadedEpisodePOJO>

    fun getDownloadedEpisodeIds(): List<Long>

    /**
     * Returns the episode with its podcast and download flag, not the download entity, for status
     * lookups.
     */
    fun getDownloadStatus(episodeId: Long): BasicVerticalEpisodePOJO?

}
