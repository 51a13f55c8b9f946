/*
 * Drives MainRepository against a StandInServer started for each test. The server's base URL is
 * saved in default preferences before the repository is obtained. Most tests register the device
 * first, because calls made with a device token the server does not know come back as errors. ok()
 * unwraps GenericViewResult answers, and the favorite-sync queue is counted straight from the
 * local store to show which changes are still waiting to be sent.
 */
package com.garlano.mytuner_podcasts_android.connectivity

import androidx.preference.PreferenceManager
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StandInServer

/** MainRepository against the stand-in server, one test per job it serves. */
@RunWith(RobolectricTestRunner::class)
class MainRepositoryTest {

    private lateinit var server: StandInServer
    private lateinit var repository: MainRepository

    @Before
    fun setUp() {
        server = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the URL is stored before getInstance is called.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MainRepository.SERVER_URL_KEY, server.baseUrl).commit()
        repository = MainRepository.getInstance(app)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Turns any result that is not Ok into a failed test whose message shows the result.
     */
    private fun <T> GenericViewResult<T>.ok(): T = (this as? GenericViewResult.Ok)?.value ?: throw AssertionError("not Ok: $this")

    /**
     * Runs the Room query on Dispatchers.IO instead of the test thread.
     */
    private suspend fun queued() = withContext(Dispatchers.IO) { repository.localStore.favoriteSyncDao().getAll().size }

    /**
     * Throws NoSuchElementException when no country has that code.
     */
    private suspend fun country(code: String) = repository.getCountries().ok().first { it.countryCode == code }

    @Test
    fun registrationKeepsTheDeviceTokenThatLaterCallsCarry() = runBlocking {
        repository.preferencesHelper.setDeviceToken("unknown-to-the-server")
        val refused = repository.getCountries()
        // A refused call comes back as an Error whose text mentions registering; no exception is
        // thrown.
        assertTrue(refused is GenericViewResult.Error && refused.toString().contains("register"))

        val token = repository.registerDevice().ok().deviceToken
        assertEquals(token, repository.preferencesHelper.getDeviceToken())
        assertEquals(listOf("us", "gb", "es", "mx"), repository.getCountries().ok().map { it.countryCode })
    }

    @Test
    fun homeTabsAreStoredAndReadBackEvenWhenTheServerIsGone() = runBlocking {
        repository.registerDevice().ok()
        val gb = country("gb")
        val keys = repository.fetchHomeTabs(gb).ok().map { it.key }
        assertTrue(keys.containsAll(listOf("FAVORITES", "RECENTS", "TOP_PODCASTS", "NEW_EPISODES", "GENRE_1")))
        val top = repository.loadHomeTabPodcasts("TOP_PODCASTS").ok()
        assertEquals(9, top.size)
        assertEquals("Morning Briefing", top.first().name)
        assertTrue(repository.loadHomeTabEpisodes("NEW_EPISODES").ok().isNotEmpty())

        // With the server stopped, the tab keys come back from local storage, the same as the keys
        // fetched before.
        server.stop()
        assertEquals(keys, repository.fetchHomeTabs(gb).ok().map { it.key })
    }

    @Test
    fun searchFindsTheTermInNamesArtistsAndEpisodeTitles() = runBlocking {
        repository.registerDevice().ok()
        val us = country("us")
        val byArtist = repository.search("quill", us).ok()
        // Both podcasts match the term, in this order.
        assertEquals(listOf("Deep Space Notes", "Lab Coffee"), byArtist.podcasts!!.map { it.name })
        val byEpisode = repository.search("lighthouse", us).ok()
        // "lighthouse" matches only an episode title, so no podcast comes back.
        assertTrue(byEpisode.podcasts!!.isEmpty())
        assertEquals(listOf("The lighthouse keeper"), byEpisode.episodes!!.map { it.episode!!.title })
    }

    @Test
    fun subscribeThenSyncAndAnOfflineUnsubscribeIsSentAtTheNextSync() = runBlocking {
        repository.registerDevice().ok()
        repository.subscribe(102).ok()
        repository.addFavoriteRemote(102).ok()
        // Subscribing and adding the favorite remotely put 102 in the list that sync returns.
        assertEquals(listOf(102L), repository.syncFavorites().ok().favorites!!.map { it.podcastId })

        server.stop()
        // An offline unsubscribe still returns Ok and removes the id locally, leaving one change
        // queued.
        repository.unsubscribe(102).ok()
        assertTrue(repository.getFavoriteIds().isEmpty())
        assertEquals(1, queued())

        server.restart()
        // This sync sends the queued unsubscribe, so the server's list is empty and the queue is
        // cleared.
        assertTrue(repository.syncFavorites().ok().favorites!!.isEmpty())
        assertEquals(0, queued())

        // A subscription made while a sync is on its way stays queued for the next sync.
        val sync = synchronized(server) {
            // While the test holds the server's monitor, the sync request waits inside stubserver
            // code. The loop polls every thread until one with a stubserver frame is BLOCKED, so
            // the subscribe to 103 happens while that sync is in flight.
            val sync = async(Dispatchers.IO) { repository.syncFavorites() }
            while (Thread.getAllStackTraces().keys.none { it.state == Thread.State.BLOCKED && it.stackTrace.any { f -> f.className.startsWith("stubserver") } }) Thread.sleep(10)
            // runBlocking is used because Kotlin does not allow a suspend call inside a
            // synchronized block.
            runBlocking { repository.subscribe(103).ok() }
            sync
        }
        // The held sync answers without 103, and 103 stays queued until the next sync sends it.
        assertTrue(sync.await().ok().favorites!!.isEmpty())
        assertEquals(1, queued())
        assertEquals(listOf(103L), repository.syncFavorites().ok().favorites!!.map { it.podcastId })
    }
}
