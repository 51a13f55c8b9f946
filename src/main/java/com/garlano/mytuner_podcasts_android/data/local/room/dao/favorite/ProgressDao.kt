package com.garlano.mytuner_podcasts_android.data.local.room.dao.favorite

import androidx.room.Dao
import androidx.room.Query
import com.garlano.mytuner_podcasts_android.data.local.room.model.entities.favorites.PodcastFavoriteOfflineAction

@Dao
interface ProgressDao {

    /**
     * Empties the whole table with no filter.
     */
    @Query("DELETE FROM PodcastFavoriteOfflineAction")
    fun clear()

    /**
     * Highest watch_percentage first; only the two listed columns are read into each row.
     */
    @Query("SELECT episode_id, watch_percentage FROM PodcastFavoriteOfflineAction ORDER BY watch_percentage DESC")
    fun getInProgressEpisodes(): List<PodcastFavoriteOfflineAction>
}
