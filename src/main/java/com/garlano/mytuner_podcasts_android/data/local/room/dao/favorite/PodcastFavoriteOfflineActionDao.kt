/*
 * Queues favorite actions taken while offline so a sync can send them, then removes each sent
 * action by its action, podcast id and timestamp, or removes all of them at once.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.dao.favorite

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.garlano.mytuner_podcasts_android.data.local.room.model.entities.favorites.PodcastFavoriteOfflineAction

@Dao
interface PodcastFavoriteOfflineActionDao {

    /**
     * Drops every queued action, including any queued after a sync's snapshot, unlike the keyed
     * delete.
     */
    @Query("DELETE FROM PodcastFavoriteOfflineAction")
    fun deleteAll()

    /**
     * Removes a sent action; one queued after the sync's snapshot stays for the next sync.
     */
    @Query("DELETE FROM PodcastFavoriteOfflineAction WHERE action_favorite_off_offline_action = :action AND id_podcast_favorite_off_offline_action = :podcastId AND timestamp_favorite_off_offline_action = :timestamp")
    fun delete(action: String, podcastId: Long, timestamp: Long)

    /**
     * Rows come back with the highest watch percentage first.
     */
    @Query("SELECT episode_id, watch_percentage FROM PodcastFavoriteOfflineAction ORDER BY watch_percentage DESC")
    fun getAll(): List<PodcastFavoriteOfflineAction>

    @Insert
    fun insert(action: PodcastFavoriteOfflineAction)
}
