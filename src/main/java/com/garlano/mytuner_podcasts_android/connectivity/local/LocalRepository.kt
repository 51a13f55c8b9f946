/*
 * Wraps one Room database, exposes its DAOs, and writes favorites and home-tab content into it.
 * saveFavorites replaces the favorites table with a server list. saveHomeTabs resets the tab,
 * tab-podcast and tab-episode tables, then rebuilds them from a Home response, storing podcasts
 * and episodes alongside the join rows. getInstance lazily creates one shared instance using
 * double-checked locking.
 */
package com.garlano.mytuner_podcasts_android.connectivity.local

import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperRepository
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.api.model.FavoritesPodcastResponse
import com.garlano.mytuner_podcasts_android.api.model.Home
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.data.local.room.LocalRoomDataBase
import com.garlano.mytuner_podcasts_android.data.local.room.inprogress.DownloadPodcastEpisodeDao
import com.garlano.mytuner_podcasts_android.data.local.room.inprogress.InProgressPodcastEpisodeDao
import com.garlano.mytuner_podcasts_android.data.local.room.hometab.HomeTabDao
import com.garlano.mytuner_podcasts_android.data.local.room.dao.HomeTabPodcastEpisodeDao
import com.garlano.mytuner_podcasts_android.data.local.room.dao.PodcastEpisodeDao
import com.garlano.mytuner_podcasts_android.data.local.room.dao.podcast.HomeTabPodcastDao
import com.garlano.mytuner_podcasts_android.data.local.room.dao.podcast.PodcastDao
import com.garlano.mytuner_podcasts_android.data.local.room.dao.favorite.PodcastFavoriteDao
import com.garlano.mytuner_podcasts_android.data.local.room.dao.favorite.PodcastFavoriteOfflineActionDao
import com.garlano.mytuner_podcasts_android.data.local.room.model.entities.favorites.PodcastFavorite
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast.HomeTabPodcastJoin
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast.Podcast as PodcastEntity
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.episode.HomeTabPodcastEpisodeJoin
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.GenericVerticalListPodcastPOJO
import com.garlano.mytuner_podcasts_android.data.local.room.models.type_converts.HomeTabTypeConverter.HomeTabType
import com.garlano.mytuner_podcasts_android.util.PodcastEntityMapper
import com.garlano.mytuner_podcasts_android.util.RoomEntityMapper

/**
 * The constructor is private, so callers obtain the shared instance through getInstance.
 */
class LocalRepository private constructor(private val localDB: LocalRoomDataBase) {

    fun database(): LocalRoomDataBase = localDB

    /**
     * Each DAO is read once from localDB when the instance is built, and the accessors below
     * return these same objects.
     */
    private val tabsDao: HomeTabDao = localDB.getHomeTabDao()
    private val tabPodcastDao: HomeTabPodcastDao = localDB.getHomeTabPodcastDao()
    private val tabPodcastEpisodeDao: HomeTabPodcastEpisodeDao = localDB.getHomeTabPodcastEpisodeDao()
    private val downloadEpisodeDao: DownloadPodcastEpisodeDao = localDB.getDownloadPodcastEpisodeDao()
    val podcastDao: PodcastDao = localDB.getPodcastDao()
    private val podcastFavoriteDao: PodcastFavoriteDao = localDB.getFavoritePodcastDao()
    private val favoriteOfflineActionDao: PodcastFavoriteOfflineActionDao = localDB.getFavoritePodcastOfflineActionDao()
    private val podcastEpisodeDao: PodcastEpisodeDao = localDB.getPodcastEpisodeDao()
    private val inProgressEpisodeDao: InProgressPodcastEpisodeDao = localDB.getInProgressPodcastEpisodeDao()

    val mDownloadPodcastEpisode: DownloadPodcastEpisodeDao
        get() = downloadEpisodeDao

    fun favoriteSyncDao(): PodcastFavoriteOfflineActionDao = favoriteOfflineActionDao

    fun homeTabDao(): HomeTabDao = tabsDao

    val mTabPodcastEpisodeDao: HomeTabPodcastEpisodeDao
        get() = tabPodcastEpisodeDao

    val mPodcastFavoriteDao: PodcastFavoriteDao
        get() = podcastFavoriteDao

    val mInProgressPodcastEpisodeDao: InProgressPodcastEpisodeDao
        get() = inProgressEpisodeDao

    val mTabPodcastDao: HomeTabPodcastDao
        get() = tabPodcastDao

    val mPodcastEpisodeDao: PodcastEpisodeDao
        get() = podcastEpisodeDao

    /**
     * Inserts one favorite row with the third PodcastFavorite argument fixed at 1, where
     * saveFavorites passes the server's nOrd instead.
     */
    fun addFavorite(podcastId: Long, mTimestamp: Long) {
        podcastFavoriteDao.insertAll(PodcastFavorite(podcastId, mTimestamp, 1))
    }

    /**
     * Maps each API podcast to a list POJO and flags it as a favorite when its id is among the
     * stored favorite ids. The output keeps the input's order and size.
     */
    fun fetchGenericVerticalListPodcastsPOJO(podcasts: List<Podcast>): List<GenericVerticalListPodcastPOJO> {
        // Favorite ids are loaded once into a HashSet, so each lookup is constant time. For
        // example, 20 podcasts cost one query instead of 20.
        val favoriteIds = podcastFavoriteDao.getFavoritePodcastIds().toHashSet()

        return List(podcasts.size) {
            val p = podcasts[it]
            PodcastEntityMapper.toPodcastEntity(p, favoriteIds.contains(p.id))
        }
    }

    /**
     * Deletes the favorite row or rows matching podcastId through the DAO.
     */
    fun removeFavorite(podcastId: Long, timestamp: Long) {
        podcastFavoriteDao.delete(podcastId)
    }

    fun saveFavorites(
        favorites: List<FavoritesPodcastResponse>?
    ) {
        // The table is cleared even when favorites is null, so a null list leaves it empty.
        // Otherwise rows are inserted one by one in list order.
        podcastFavoriteDao.clear()
        if (favorites != null) {
            for (podcastFavorite in favorites) {
                podcastFavoriteDao.insert(
                    PodcastFavorite(podcastFavorite.podcastId, podcastFavorite.timestamp, podcastFavorite.nOrd.toLong())
                )
            }
        }
    }

    fun saveHomeTabs(
        tabs: Home?,
        preferences: SharedPreferencesHelperRepository,
        country: Country
    ) {
        // The country is cleared before anything is wiped and set again only after every tab is
        // stored, so a null Home or a failure partway leaves it null.
        preferences.setTabsCountry(null)
        // Only the tab table and its two join tables are reset here. Podcast and episode rows from
        // earlier saves remain.
        tabPodcastEpisodeDao.clear()
        tabPodcastDao.clear()
        tabsDao.clear()
        if (tabs != null) {
            for (t in tabs.tabs) {
                val tab = RoomEntityMapper.toHomeTabEntity(t)

                tabsDao.insert(tab)
                // The !! throws if a mapped tab has no type. Only PODCAST and EPISODE tabs get
                // item rows, and tabs of other types store just the tab row.
                when (tab.type!!) {
                    HomeTabType.PODCAST, HomeTabType.EPISODE -> {

                        // positions within a tab start at 1
                        var i = 0
                        for (p in t.items) {
                            // i counts every item, so positions run across both join tables. For
                            // example, with a podcast-only item followed by an episode item, the
                            // first gets position 1 in the podcast join and the second gets
                            // position 2 in the episode join.
                            i++

                            val podcast: PodcastEntity = RoomEntityMapper.toPodcastEntity(p.podcast!!)

                            // Every item's podcast is stored, including episode items. A null
                            // p.podcast throws.
                            podcastDao.insert(podcast)
                            // An item with an episode is linked through the episode join using the
                            // podcast's id, and any other item goes to the podcast join.
                            if (p.episode != null) {
                                val episode = RoomEntityMapper.toEpisodeEntity(
                                    p.episode!!,
                                    podcast.podcastId
                                )

                                podcastEpisodeDao.insert(episode)
                                tabPodcastEpisodeDao.insert(
                                    HomeTabPodcastEpisodeJoin(
                                        tab.key,
                                        podcast.podcastId, episode.episodeId, i
                                    )
                                )
                            } else {
                                tabPodcastDao.insert(
                                    HomeTabPodcastJoin(
                                        tab.key,
                                        podcast.podcastId, i
                                    )
                                )
                            }
                        }

                    }
                    else -> {
                    }
                }
            }
            // Reached only when tabs is non-null and every tab was stored without throwing.
            preferences.setTabsCountry(country)
        }
    }

    /**
     * Inserts one podcast entity directly, outside any tab.
     */
    fun storePodcast(podcast: PodcastEntity) {
        podcastDao.insert(podcast)
    }

    companion object {
        @Volatile
        private var cachedInstance: LocalRepository? = null

        fun getInstance(localDB: LocalRoomDataBase): LocalRepository {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance. Later calls ignore their localDB argument and return the first
            // instance.
            return cachedInstance ?: synchronized(LocalRepository::class.java) {
                cachedInstance ?: LocalRepository(localDB).also { cachedInstance = it }
            }
        }
    }
}
