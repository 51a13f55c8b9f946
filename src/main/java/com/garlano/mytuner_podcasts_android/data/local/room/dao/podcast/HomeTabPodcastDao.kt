/*
 * Reads and rebuilds which podcasts each home tab shows, through a join table keyed by tab and
 * podcast.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.dao.podcast

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast.HomeTabPodcastJoin
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO

@Dao
interface HomeTabPodcastDao {

    /**
     * Fills only id, name, artist and small image; the inner join drops links whose podcast row is
     * missing.
     */
    @Query("SELECT p.podcast_id, p.name, p.artist_name, p.image_url_small FROM HomeTabPodcastJoin tpj INNER JOIN Podcast p ON p.podcast_id=tpj.podcast_id WHERE tpj.tab_key=:tabKey ORDER BY tpj.mNOrd")
    fun getPodcastsByTabKey(tabKey: String): List<MinifiedPodcastPOJO>

    /**
     * Empties the links of all tabs at once.
     */
    @Query("DELETE FROM HomeTabPodcastJoin")
    fun clear()

    @Insert
    fun insert(tabPodcast: HomeTabPodcastJoin)
}
