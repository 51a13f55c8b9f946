/*
 * Looks up one episode by id, either as its full stored row or as a summary joined with its
 * podcast's name, artist and images, and stores new episode rows.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.episode.PodcastEpisode
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.EpisodeDetailToSharePOJO

@Dao
interface PodcastEpisodeDao {

    /**
     * Because of the inner join, an episode whose podcast row is missing gives null, the same as
     * an unknown id.
     */
    @Query(
        "SELECT" +
            " pe.episode_id, pe.podcast_id, pe.title, pe.media_url, pe.duration, pe.publish_date, pe.is_explicit," +
            " p.name, p.artist_name, p.image_url_small, p.image_url_large" +
            " FROM PodcastEpisode pe" +
            " INNER JOIN Podcast p ON p.podcast_id=pe.podcast_id" +
            " WHERE pe.episode_id=:episodeId")
    fun findEpisode(episodeId: Long): EpisodeDetailToSharePOJO?

    @Insert
    fun insert(episode: PodcastEpisode)

    /**
     * Null when no episode has this id.
     */
    @Query("SELECT * FROM PodcastEpisode WHERE episode_id=:episodeId")
    fun findPodcastEpisode(episodeId: Long): PodcastEpisode?
}
