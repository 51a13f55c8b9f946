/*
 * Keeps the favorites table and reads it back joined to episode and podcast rows. The list reads
 * keep only rows whose state column equals DOWNLOADED, and a favorite appears only when both its
 * episode and its podcast rows exist. Rows are removed by the id_podcast_podcast_favorite column
 * or all together through clear.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.dao.favorite

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.garlano.mytuner_podcasts_android.data.local.room.model.entities.favorites.PodcastFavorite
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO

@Dao
interface PodcastFavoriteDao {

    @Query(
        "SELECT" +
                " pe.episode_id, pe.podcast_id, pe.title, pe.media_url, pe.duration, pe.publish_date, pe.is_explicit," +
                " p.name, p.artist_name, p.image_url_small, p.image_url_large" +
                " FROM PodcastFavorite pf" +
                " INNER JOIN PodcastEpisode pe ON pf.episode_id=pe.episode_id" +
                " INNER JOIN Podcast p ON p.podcast_id=pe.podcast_id" +
                " WHERE pf.episode_id=:idEpisode")
    fun getFavoritePodcast(podcastId: Long): MinifiedPodcastPOJO?

    @Query("DELETE FROM PodcastFavorite")
    fun clear()

    @Insert
    fun insert(favorite: PodcastFavorite)

    /**
     * Takes any number of favorites in one call, including none.
     */
    @Insert
    fun insertAll(vararg favorites: PodcastFavorite)

    /**
     * Removes every row whose id_podcast_podcast_favorite equals podcastId; an id that matches
     * nothing deletes nothing.
     */
    @Query("DELETE FROM PodcastFavorite WHERE id_podcast_podcast_favorite=:podcastId")
    fun delete(podcastId: Long)

    /**
     * Returns episode ids, not podcast ids, of DOWNLOADED favorites whose episode row exists.
     */
    @Query("SELECT pe.episode_id FROM PodcastFavorite pp INNER JOIN PodcastEpisode pe ON pp.episode_id=pe.episode_id WHERE pp.state='DOWNLOADED'")
    fun getFavoritePodcastIds(): List<Long>

    /**
     * Same columns as the single lookup, but for every DOWNLOADED favorite; favorites in other
     * states, or without an episode or podcast row, are left out.
     */
    @Query(
        "SELECT" +
        " pe.episode_id, pe.podcast_id, pe.title, pe.media_url, pe.duration, pe.publish_date, pe.is_explicit," +
        " p.name, p.artist_name, p.image_url_small, p.image_url_large" +
        " FROM PodcastFavorite pf" +
        " INNER JOIN PodcastEpisode pe ON pf.episode_id=pe.episode_id" +
        " INNER JOIN Podcast p ON p.podcast_id=pe.podcast_id" +
        " WHERE pf.state = 'DOWNLOADED'")
    fun getFavoritePodcasts(): List<MinifiedPodcastPOJO>
}
