/*
 * Room database for the app's local data, with one DAO per area: podcasts, episodes, in-progress
 * and downloaded episodes, home tabs, and favorites with their offline actions. Callers obtain it
 * through getDatabase, which builds it on first use and then shares that one instance across the
 * process.
 */
package com.garlano.mytuner_podcasts_android.data.local.room

import android.app.Application
import androidx.room.Room
import androidx.room.RoomDatabase
import com.garlano.mytuner_podcasts_android.data.local.room.inprogress.DownloadPodcastEpisodeDao
import com.garlano.mytuner_podcasts_android.data.local.room.inprogress.InProgressPodcastEpisodeDao
import com.garlano.mytuner_podcasts_android.data.local.room.hometab.HomeTabDao
import com.garlano.mytuner_podcasts_android.data.local.room.dao.HomeTabPodcastEpisodeDao
import com.garlano.mytuner_podcasts_android.data.local.room.dao.PodcastEpisodeDao
import com.garlano.mytuner_podcasts_android.data.local.room.dao.podcast.HomeTabPodcastDao
import com.garlano.mytuner_podcasts_android.data.local.room.dao.podcast.PodcastDao
import com.garlano.mytuner_podcasts_android.data.local.room.dao.favorite.PodcastFavoriteDao
import com.garlano.mytuner_podcasts_android.data.local.room.dao.favorite.PodcastFavoriteOfflineActionDao

abstract class LocalRoomDataBase : RoomDatabase() {

    abstract fun getPodcastDao(): PodcastDao
    abstract fun getPodcastEpisodeDao(): PodcastEpisodeDao
    abstract fun getInProgressPodcastEpisodeDao(): InProgressPodcastEpisodeDao
    abstract fun getDownloadPodcastEpisodeDao(): DownloadPodcastEpisodeDao
    abstract fun getHomeTabDao(): HomeTabDao
    abstract fun getHomeTabPodcastDao(): HomeTabPodcastDao
    abstract fun getHomeTabPodcastEpisodeDao(): HomeTabPodcastEpisodeDao

    abstract fun getFavoritePodcastDao(): PodcastFavoriteDao

    abstract fun getFavoritePodcastOfflineActionDao(): PodcastFavoriteOfflineActionDao

    companion object {

        /**
         * Volatile so that a write made under the lock is visible to every thread.
         */
        @Volatile
        private var instance: LocalRoomDataBase? = null

        private val lock = Any()

        /**
         * Every call takes the lock, even after the database exists. The app argument matters only
         * on the first call; later calls return the instance built then.
         */
        fun getDatabase(app: Application): LocalRoomDataBase {
            synchronized(lock) {
                if (instance == null) {
                    instance = buildDatabase(app)
                }
                // Cannot be null here, since it was set above while the lock was still held.
                return instance!!
            }
        }

        /**
         * Uses the application context so the database holds no shorter-lived context.
         */
        private fun buildDatabase(application: Application): LocalRoomDataBase {
            return Room.databaseBuilder(
                application.applicationContext,
                LocalRoomDataBase::class.java, "my_tunner_podcast.db"
            ).build()
        }

    }

}
