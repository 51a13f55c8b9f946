/*
 * Stores podcasts and looks one up by id in three shapes: the full row, a summary with name,
 * artist and both images, or just its name.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.dao.podcast

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast.Podcast
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.PodcastDetailToSharePOJO

@Dao
interface PodcastDao {

    /**
     * Null when no podcast has this id.
     */
    @Query(
        "SELECT" +
                " p.podcast_id, p.name, p.artist_name, p.image_url_small, p.image_url_large" +
                " FROM Podcast p" +
                " WHERE p.podcast_id=:podcastId")
    fun findPodcastSummary(podcastId: Long): PodcastDetailToSharePOJO?

    @Insert
    fun insert(podcast: Podcast)

    /**
     * Null when no podcast has this id.
     */
    @Query("SELECT name FROM Podcast WHERE podcast_id=:podcastId")
    fun getPodcastName(podcastId: Long): String?

    @Query("SELECT * FROM Podcast WHERE podcast_id=:podcastId")
    fun findPodcast(podcastId: Long): Podcast?
}
