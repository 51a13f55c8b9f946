/*
 * Reads and rebuilds the episode list of each home tab through a join table that links a tab key
 * to an episode; clear removes the links for every tab at once, not for one tab.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.episode.HomeTabPodcastEpisodeJoin
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedEpisodePOJO

@Dao
interface HomeTabPodcastEpisodeDao {

    /**
     * The inner join drops links whose episode has no PodcastEpisode row; an unknown tab key gives
     * an empty list.
     */
    @Query("SELECT pe.* " +
            "FROM HomeTabPodcastEpisodeJoin tpej INNER JOIN PodcastEpisode pe ON pe.episode_id=tpej.episode_id " +
            "WHERE tpej.tab_key=:tabKey " +
            "ORDER BY tpej.mNOrd")
    fun getEpisodesByTabKey(tabKey: String): List<MinifiedEpisodePOJO>

    @Query("DELETE FROM HomeTabPodcastEpisodeJoin")
    fun clear()

    /**
     * Under Room's default abort strategy, inserting the same tab and episode pair twice fails on
     * the primary key.
     */
    @Insert
    fun insert(tabPodcastEpisode: HomeTabPodcastEpisodeJoin)
}
