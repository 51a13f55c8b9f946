/*
 * Checks the local repository against the Room database of a Robolectric application. Home tabs
 * saved through saveHomeTabs are read back through the tab DAOs, and a favourite that is added and
 * then removed shows in both the favourite IDs and the subscribed flag of listed podcasts. One
 * repository instance from getInstance serves both tests, and every database call goes through io
 * so that it runs off the test's thread.
 */
package com.garlano.mytuner_podcasts_android.connectivity.local

import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.api.model.Home
import com.garlano.mytuner_podcasts_android.api.model.HomeTab
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.api.model.SearchEpisode
import com.garlano.mytuner_podcasts_android.data.local.room.LocalRoomDataBase
import com.garlano.mytuner_podcasts_android.data.local.room.models.type_converts.HomeTabTypeConverter.HomeTabType
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val repository = LocalRepository.getInstance(LocalRoomDataBase.getDatabase(app))

    /**
     * Each field is built from the id, so podcast(2) has artistName "Artist 2", which the tab test
     * checks.
     */
    private fun podcast(id: Long) = Podcast(id, "Podcast $id", "Artist $id", "small$id", "large$id", 10, 3, null)

    /**
     * The podcast id comes first, so episode(3, 31) is episode 31 of podcast 3.
     */
    private fun episode(podcastId: Long, id: Long) =
        PodcastEpisode(podcastId, id, "Episode $id", "http://x/$id.mp3", 60, "Mon, 07 Oct 2019 10:00:00 +0000", 1570442400, false)

    // Room refuses the main thread, which is the test's thread under Robolectric
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun homeTabsAreStoredAndReadBackByTabKeyEachTimeTheyAreSaved() {
        // The "top" tab holds podcasts only, with null episodes. The "new" tab pairs each podcast
        // with one of its episodes. The assertions expect these tabs to be typed PODCAST and
        // EPISODE.
        val home = Home(listOf(
            HomeTab("Top podcasts", "top", listOf(SearchEpisode(podcast(1), null), SearchEpisode(podcast(2), null))),
            HomeTab("New episodes", "new", listOf(SearchEpisode(podcast(1), episode(1, 11)), SearchEpisode(podcast(3), episode(3, 31))))
        ))
        val preferences = PreferencesHelper.getInstance(app)
        // The same home is saved twice and checked after each save, so a second save must leave
        // two tabs and the same rows rather than duplicates.
        repeat(2) {
            io {
                // saveHomeTabs runs inside one Room transaction on the IO dispatcher.
                repository.database().runInTransaction(Runnable {
                    repository.saveHomeTabs(home, preferences, Country("us", "United States", "flag"))
                })
            }
            // The rows are sorted by key because the order from getAll is not asserted; "new"
            // sorts before "top".
            val tabs = io { repository.homeTabDao().getAll() }.sortedBy { it.key }
            assertEquals(listOf("new", "top"), tabs.map { it.key })
            assertEquals(listOf("New episodes", "Top podcasts"), tabs.map { it.name })
            assertEquals(listOf(HomeTabType.EPISODE, HomeTabType.PODCAST), tabs.map { it.type })

            val podcasts = io { repository.mTabPodcastDao.getPodcastsByTabKey("top") }
            // The podcasts of "top" come back in the order they were given: 1, then 2.
            assertEquals(listOf(1L, 2L), podcasts.map { it.id })
            assertEquals("Artist 2", podcasts[1].artistName)
            val episodes = io { repository.mTabPodcastEpisodeDao.getEpisodesByTabKey("new") }
            assertEquals(listOf(11L, 31L), episodes.map { it.episodeId })
            assertEquals(listOf(1L, 3L), episodes.map { it.podcastId })
        }
    }

    @Test
    fun favouriteIsAddedListedAndRemoved() {
        // This is a lambda, so each call lists podcast 7 again and reflects the favourite state at
        // that moment. single() fails unless exactly one item comes back.
        val listed = { io { repository.fetchGenericVerticalListPodcastsPOJO(listOf(podcast(7))) }.single().isSubscribed }
        io { repository.addFavorite(7, 1000) }
        assertTrue(io { repository.mPodcastFavoriteDao.getFavoritePodcastIds() }.contains(7L))
        assertTrue(listed())

        // After removal, podcast 7 drops out of both the DAO's id list and the listed subscribed
        // flag.
        io { repository.removeFavorite(7, 2000) }
        assertFalse(io { repository.mPodcastFavoriteDao.getFavoritePodcastIds() }.contains(7L))
        assertFalse(listed())
    }
}
